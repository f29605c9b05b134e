/*
 * Shows a numbered list of videos, each with description, channel, a minutes-and-seconds duration,
 * a medium cover and a more-actions popup. Play now in the popup and a tap on the row both reach
 * the registered ItemClickListener with the position. Add to playlist opens a radio dialog built
 * from the stored playlist names. ADD appends the video to the chosen playlist. CREATE opens a
 * name prompt that registers a new playlist and adds the video to it, and cancelling that prompt
 * reopens the radio dialog. Playlist names and contents are read and written through
 * StorePlaylistsHelper on each action and are not cached here.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.jalmerel.android.R;
import com.jalmerel.ontop.helpers.PlayliststUtils;
import com.jalmerel.ontop.helpers.StorePlaylistsHelper;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.utils.DescriptionUtils;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Song list adapter with a per-row menu to play now or add to a stored playlist.
 * selectedPlaylistIndex holds the radio index chosen in the add dialog.
 */
public class RecyclerViewSongsAdapter extends RecyclerView.Adapter<RecyclerViewSongsAdapter.ViewHolder> {

    private List<YouTubeProps> videoList;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    /**
     * Equals both the checked button's child index and an index into the playlist name list,
     * because the buttons are added in list order.
     */
    int selectedPlaylistIndex=0;


    // data is passed into the constructor
    public RecyclerViewSongsAdapter(Context context, List<YouTubeProps> data) {
        this.context=context;
        this.mInflater = LayoutInflater.from(context);
        this.videoList = data;
    }

    // inflates the cell layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.youtube_row_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view in each cell
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.songDescription.setText(videoList.get(position).getYoutube_description());
        holder.youtubeChannel.setText(videoList.get(position).getYoutube_channel());
        holder.videoDuration.setText(DescriptionUtils.getDurationToMinSec(videoList.get(position).getSong_duration()));
        // Numbering is one-based: position 0 shows "1.".
        holder.videoNumber.setText(Integer.toString(position+1)+".");
        // The listener is replaced on every bind, so the position and holder it captures belong to
        // the current binding.
        holder.moreActions.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                PopupMenu popup = new PopupMenu(context, holder.moreActions);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.video_item_action_menu,popup.getMenu());
                popup.show();
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener(){
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()){
                            case R.id.add_to_playlist:
                                showRadioPlaylistButtonDialog(position);
                                popup.dismiss();
                                break;
                            case R.id.play_now:
                                // Unlike the row tap, this path has no null check, so a listener
                                // must be set before Play now is used.
                                mClickListener.onItemClick(holder.itemView, position);
                                popup.dismiss();
                                break;
                            default:
                                break;
                        }
                        // Every item, including an unknown id, is reported as handled.
                        return true;
                    }
                });

            }
        });

        // Glide is bound to the adapter's context, so the load follows that context's lifecycle.
        Glide.with(context).load(videoList.get(position).getYoutube_cover_image_meduim()).
                into(holder.videoThumb);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if(videoList!=null)
            return videoList.size();
        else
            return 0;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView videoThumb;
        TextView songDescription;
        TextView videoDuration;
        TextView youtubeChannel;
        TextView videoNumber;
        LinearLayout moreActions;

        ViewHolder(View itemView) {
            super(itemView);
            videoThumb = itemView.findViewById(R.id.youtube_cover);
            moreActions = itemView.findViewById(R.id.actions_tube_wrapper);
            songDescription =  itemView.findViewById(R.id.youtube_video_description);
            videoDuration =  itemView.findViewById(R.id.video_duration);
            youtubeChannel = itemView.findViewById(R.id.youtube_channel);
            videoNumber = itemView.findViewById(R.id.video_number);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored when no listener is set. getAdapterPosition gives the row's current
            // position, which can differ from its bind-time position after list changes.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public YouTubeProps getItem(int position) {
        // Returns the element, or null when that slot holds null; a position outside the list
        // throws.
        if(videoList.get(position)!=null)
            return videoList.get(position);
        else
            return null;
    }

    public void setSelectedPlaylistIndex(int selectedPlaylistIndex) {
        this.selectedPlaylistIndex = selectedPlaylistIndex;
    }

    private void showRadioPlaylistButtonDialog(final int position) {
        // Names are read fresh each time, so a playlist made with CREATE appears the next time
        // this dialog opens.
        final ArrayList<String> playlists = StorePlaylistsHelper.getPlaylistNames(context);
        // Each dialog starts on the first playlist; an earlier dialog's choice does not carry over.
        selectedPlaylistIndex = 0;

        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle("Add to playlist");

        builder.setPositiveButton("ADD", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // user clicked ADD button
                if (selectedPlaylistIndex < playlists.size()) {
                    // The bounds check guards the case of no stored playlists, where index 0 has
                    // no entry and ADD only closes the dialog.
                    addVideoToPlayList(position,playlists.get(selectedPlaylistIndex));
                }
                dialog.cancel();
            }
        });
        builder.setNeutralButton("CREATE", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // user clicked CREATE button
                createPlaylistDialog(position);
                dialog.cancel();
            }
        });

        builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // user clicked Cancel button
                dialog.cancel();
            }
        });

        // The layout supplies the empty RadioGroup that is filled below.
        builder.setView(R.layout.radiobutton_dialog);

        final AlertDialog dialog = builder.create();
        // The dialog is shown first because an AlertDialog builds its content view, including
        // radio_group, only when shown; findViewById before that would find nothing.
        dialog.show();

        // Access the RadioGroup
        RadioGroup radioGroup = dialog.findViewById(R.id.radio_group);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // The radio buttons get generated ids, so the loop maps the checked id back to its
                // child index. Example: with names A, B, C, checking the button for C sets the
                // index to 2.
                int count = group.getChildCount();
                for (int i=0;i<count;i++)
                {
                    final RadioButton radioButton = (RadioButton) group.getChildAt(i);
                    if (radioButton.getId() == checkedId)
                    {
                        setSelectedPlaylistIndex(i);
                        Timber.e("selected RadioButton-> "+radioButton.getText().toString());
                    }
                }
            }
        });

        // one radio button per stored playlist name
            for (int i=0;i<playlists.size();i++) {

            // No button is checked by default, so until the user taps one the index stays 0 and
            // ADD targets the first playlist.
            RadioButton playlistButton = new RadioButton(context);
            playlistButton.setTextSize(18);
            playlistButton.setPadding(1, 20, 1, 20);
            playlistButton.setText(playlists.get(i));
            radioGroup.addView(playlistButton);
        }
        dialog.show();

    }

    /**
     * Loads the named playlist, appends the video at position through appendToPlaylistIfNotExists
     * and stores the whole list back under the same name.
     */
    private void addVideoToPlayList(int position,String playlistName){
        /*
        1.get playlist
        2.add video
        3.store playlist
         */
        ArrayList<YouTubeProps> loadedItems=StorePlaylistsHelper.getPlaylistVideos(context,playlistName);
        if(loadedItems==null){
            // A null result starts a fresh empty list, so the first video of a playlist can still
            // be added.
            loadedItems=new ArrayList<>();
        }
        PlayliststUtils.appendToPlaylistIfNotExists(loadedItems,videoList.get(position));

        StorePlaylistsHelper.addToPlayList(context,loadedItems,playlistName);

    }

    /**
     * Prompts for a new playlist name. A name of two or more characters that is not already stored
     * is added to the name list and gets the video. A one-character name shows a toast, and an
     * empty or existing name closes the prompt with no change.
     */
    public void createPlaylistDialog(final int position)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        builder.setTitle("Create playlist");

        // Set up the input
        final EditText input = new EditText(context);

        builder.setView(input);

        // Set up the buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String playlistName = input.getText().toString();

                if(playlistName!=null && !playlistName.isEmpty()){
                    if(playlistName.length()>1){
                        ArrayList<String> playlists = StorePlaylistsHelper.getPlaylistNames(context);

                        // The name list is saved before addVideoToPlayList, so the name is
                        // registered before its video list is written.
                        if(playlists.contains(playlistName)==false){ //only if playlist doesn't exist yet
                            playlists.add(playlistName);
                            StorePlaylistsHelper.setPlayListNames(context,playlists);
                            addVideoToPlayList(position,playlistName);
                        }
                    }else if(playlistName.length()<=1){
                        Toast.makeText(context,context.getResources().getText(R.string.playlist_at_least_2_chars_alert),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel reopens the radio dialog instead of ending the add flow.
                showRadioPlaylistButtonDialog(position);
            }
        });

        builder.show();
    }

    // get YouTubeProps list
    public List<YouTubeProps> getItems(){
        // Returns the adapter's own list, not a copy; changes made through it show once the
        // adapter is notified.
        return videoList;
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the listener to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
