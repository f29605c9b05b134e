/*
 * Lists the videos of the running queue with description, channel, duration and medium cover, and
 * highlights one row. positionToSelect is public and read on every bind. The row at that index
 * gets a translucent gray background and every other row is reset to transparent. The start value
 * of -1 matches no position, so no row is highlighted. A new value shows only after the affected
 * rows are rebound, for example through notifyDataSetChanged. Row taps go to the registered
 * ItemClickListener with the adapter position.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalmerel.android.R;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.utils.DescriptionUtils;

import java.util.List;

public class RecyclerViewSongsInServiceAdapter extends RecyclerView.Adapter<RecyclerViewSongsInServiceAdapter.ViewHolder> {

    private List<YouTubeProps> videoList;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Context context;
    public int positionToSelect=-1;

    // data is passed into the constructor
    public RecyclerViewSongsInServiceAdapter(Context context, List<YouTubeProps> data) {
        this.context=context;
        this.mInflater = LayoutInflater.from(context);
        this.videoList = data;
    }

    // inflates the cell layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.youtube_row_item_in_big_service_list, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view in each cell
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.songDescription.setText(videoList.get(position).getYoutube_description());
        holder.youtubeChannel.setText(videoList.get(position).getYoutube_channel());
        holder.videoDuration.setText(DescriptionUtils.getDurationToMinSec(videoList.get(position).getSong_duration()));
        Glide.with(context).load(videoList.get(position).getYoutube_cover_image_meduim()).into(holder.videoThumb);
        // Both branches set the background so a recycled holder that was highlighted earlier does
        // not keep the gray. Example: with positionToSelect 2, only the third row is gray.
        if(position==positionToSelect){
            holder.parent.setBackgroundColor(context.getResources().getColor(R.color.two_third_gray_transparent));
        }else{
            // A fully transparent color clears the highlight.
            holder.parent.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    // total number of cells
    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return videoList == null ? 0:videoList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView videoThumb;
        View parent;
        TextView songDescription;
        TextView videoDuration;
        TextView youtubeChannel;

        ViewHolder(View itemView) {
            super(itemView);
            parent = itemView.findViewById(R.id.youtube_row_item_parent);
            videoThumb = itemView.findViewById(R.id.youtube_cover);
            songDescription =  itemView.findViewById(R.id.youtube_video_description);
            videoDuration =  itemView.findViewById(R.id.video_duration);
            youtubeChannel = itemView.findViewById(R.id.youtube_channel);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored without a listener; getAdapterPosition reports the row's current
            // position, not the one it had when bound.
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public YouTubeProps getItem(int position) {
        // Returns null for a null entry; an index outside the list throws.
        if(videoList.get(position)!=null)
            return videoList.get(position);
        else
            return null;
    }

    // get YouTubeProps list
    public List<YouTubeProps> getItems(){
        // Returns the live list, so changes made through it show once the adapter is notified.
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
