/*
 * Backs a list of stored playlist names, drawing one row per name with its item count and the
 * cover of its first video, both read through StorePlaylistsHelper each time a row is drawn. A
 * row's play control loads that playlist's videos and passes them to the IMusicMessaging
 * callback's serviceStartUp. Its delete control opens a confirmation dialog. Confirming removes
 * the name from the data list, writes the shortened list back through StorePlaylistsHelper and
 * redraws. The adapter keeps the caller's list reference, so the caller's list is the one that
 * shrinks.
 */
package com.jalmerel.android.adapters;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.jalmerel.android.flow.IMusicMessaging;
import com.jalmerel.ontop.helpers.StorePlaylistsHelper;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.utils.GlideUtil;

import java.util.ArrayList;

public class PlayListsLibraryAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> data;
    /**
     * Static, so it is shared by every instance; each constructor call replaces it with an
     * inflater from that instance's context.
     */
    private static LayoutInflater inflater=null;
    private IMusicMessaging iMusicMessaging=null;
    public PlayListsLibraryAdapter(Context context, ArrayList<String> data, IMusicMessaging iMusicMessaging) {
        this.iMusicMessaging=iMusicMessaging;
        this.context = context;
        this.data=data;
        inflater = (LayoutInflater)this.context.
                getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so after a removal every later row's id drops by one.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on each call and convertView is not reused, so the listeners below
        // are always fresh and bound to this call's position.
        View view = inflater.inflate(R.layout.playlist_library_row, null);
        ImageView image = view.findViewById(R.id.playlist_image);
        TextView titleView = view.findViewById(R.id.playlist_name);
        TextView videoCount = view.findViewById(R.id.playlist_videos_count);
        View playPlaylistButton = view.findViewById(R.id.play_playlist_wrapper);
        View deletePlaylistButton = view.findViewById(R.id.delete_playlist_wrapper);


        deletePlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRemovePlaylistAlertToUser(position);
            }
        });
        playPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is read when the click happens, from data as it is at that moment.
                String playlistName=data.get(position);
                ArrayList<YouTubeProps> playlist2Start = StorePlaylistsHelper.getPlaylistVideos(context,playlistName);
                iMusicMessaging.serviceStartUp(playlist2Start);
            }
        });

        titleView.setText(data.get(position));

        try {
            // The playlist's videos are reloaded on every draw. A null or empty result leaves the
            // count and image as the layout defines them. Example: three stored videos show "3
            // items" and the first video's default cover. Any exception is printed and the row is
            // still returned with its name set.
            ArrayList<YouTubeProps> playlistVideos = StorePlaylistsHelper.getPlaylistVideos(context, data.get(position));

            if(playlistVideos!=null) {
                int count=playlistVideos.size();
                if (count > 0) {
                    String videoCount2Display=Integer.toString(count)+" items" ;
                    videoCount.setText(videoCount2Display);
                    GlideUtil.loadImage(playlistVideos.get(0).getYoutube_cover_image_default(), image);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return view;
    }

    /**
     * Asks before removing the name at position; setCancelable(false) means only Remove or Cancel
     * closes the dialog.
     */
    private void showRemovePlaylistAlertToUser(final int position){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("Remove playlist \""+data.get(position)+"\" ?").setTitle("Remove Playlist")
        .setCancelable(false)
        .setPositiveButton("Remove", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Remove the playlist name and store the updated list
                data.remove(position);
                // The whole shortened name list is saved, then notifyDataSetChanged redraws so
                // every later row moves up one position.
                StorePlaylistsHelper.setPlayListNames(context,data);
                notifyDataSetChanged();
            }
        })
    .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int id) {
            dialog.cancel();
        }
    });

        final AlertDialog alert = builder.create();

        // Button colours are set in the show listener because getButton returns the dialog's
        // buttons only once the dialog has been shown.
        alert.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                //set Custom Buttons
                alert.getButton(AlertDialog.BUTTON_NEGATIVE)
                        .setTextColor(context.getResources().getColor(R.color.fling));
                alert.getButton(AlertDialog.BUTTON_POSITIVE)
                        .setTextColor(context.getResources().getColor(R.color.fling));
            }
        });

        alert.show();

    }
}
