package com.jalmerel.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.utils.GlideUtil;

import java.util.List;

/**
 * Adapter for artist cells, where each ItemWrapper key is the label and its data is a thumbnail
 * URL string.
 */
public class RecyclerViewArtistsAdapter extends RecyclerView.Adapter<RecyclerViewArtistsAdapter.ViewHolder> {

    private List<ItemWrapper> videoList;
    private LayoutInflater mInflater;
    private ItemArtistClickListener mClickListener;

    // data is passed into the constructor
    public RecyclerViewArtistsAdapter(Context context, List<ItemWrapper> data) {
        this.mInflater = LayoutInflater.from(context);
        this.videoList = data;
    }

    // inflates the cell layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_artist_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String artistName = videoList.get(position).getKey();
        try {
            // A non-String data value throws ClassCastException here; it is caught so the name is
            // still set below.
            String urlData=((String)videoList.get(position).getData()).toString();
            GlideUtil.loadImageWithURL(holder.videoThumb,urlData);

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The name is set outside the try, so it shows even when the image fails to load.
        holder.artistNameView.setText(artistName);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        return videoList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView videoThumb;
        TextView artistNameView;

        ViewHolder(View itemView) {
            super(itemView);
            videoThumb = itemView.findViewById(R.id.videoThumb);
            artistNameView = itemView.findViewById(R.id.artistName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be NO_POSITION (-1) during a layout change, and that value is
            // passed on unchanged.
            if (mClickListener != null) mClickListener.onArtistItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public String getItem(int position) {
        // The data is the thumbnail URL string, as onBindViewHolder reads it.
        return (String) videoList.get(position).getData();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemArtistClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the listener to respond to click events
    public interface ItemArtistClickListener {
        void onArtistItemClick(View view, int position);
    }
}
