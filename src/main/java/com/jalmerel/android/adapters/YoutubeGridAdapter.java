/*
 * Adapts a list of search results into grid cells. getView reuses a recycled cell when the grid
 * hands one in and inflates one otherwise, then fills its text with the result's snippet title and
 * loads the medium thumbnail URL into its image with Glide. getCount and getItem read the same
 * list the caller passed, which is kept, not copied, so caller changes show after the grid
 * refreshes.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.api.services.youtube.model.SearchResult;
import com.jalmerel.android.R;

import java.util.List;

/**
 * Grid of YouTube search results: title and medium thumbnail, in the same cell as
 * YoutubeMostPopularGridAdapter. Positions index the caller's list.
 */
public class YoutubeGridAdapter extends BaseAdapter {
    private Context context;
    private final List<SearchResult> searchResults;
    private LayoutInflater inflater;

    public YoutubeGridAdapter(Context context, List<SearchResult> searchResults) {
        this.context = context;
        this.searchResults = searchResults;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled cell still holds the previous result's text and image, so both are
            // overwritten below on every call.
            convertView = inflater.inflate(R.layout.single_video_in_grid, null);
        }

        TextView textView = convertView.findViewById(R.id.single_video_description);
        textView.setText(searchResults.get(position).getSnippet().getTitle());

        ImageView imageView = convertView.findViewById(R.id.single_video_thumb_in_grid);
        // A result lacking a snippet, thumbnails or a medium thumbnail makes this chain throw a
        // NullPointerException.
        Glide.with(context).load(searchResults.get(position).getSnippet()
                .getThumbnails().getMedium().getUrl()).into(imageView);

        return convertView;
    }

    @Override
    public int getCount() {
        return searchResults.size();
    }

    @Override
    public Object getItem(int position) {
        return searchResults.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an id follows the slot, not the result, when the list
        // changes.
        return position;
    }
}
