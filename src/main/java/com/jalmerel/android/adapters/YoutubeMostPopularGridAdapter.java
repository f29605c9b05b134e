/*
 * Fills grid cells from a list of YouTube Video results. getView puts each video's snippet title
 * in the cell's text view and loads its medium thumbnail URL into the image view through Glide.
 * getCount follows the list size, while getItem and getItemId return null and 0. Callers must
 * therefore look positions up in the list they passed in.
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
import com.google.api.services.youtube.model.Video;
import com.jalmerel.android.R;

import java.util.List;

public class YoutubeMostPopularGridAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in the grid.
     */
    private final List<Video> mostPopularResults;
    private LayoutInflater inflater;

    public YoutubeMostPopularGridAdapter(Context context, List<Video> mostPopularResults) {
        this.context = context;
        this.mostPopularResults = mostPopularResults;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells are reused as they are. Both title and thumbnail are set again on every
        // call, so a reused cell shows no stale content.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_video_in_grid, null);
        }

        TextView textView = convertView.findViewById(R.id.single_video_description);
        textView.setText(mostPopularResults.get(position).getSnippet().getTitle().toString());

        ImageView imageView = convertView.findViewById(R.id.single_video_thumb_in_grid);
        // Each Video needs a snippet with a medium thumbnail, or this chain throws
        // NullPointerException.
        Glide.with(context).load(mostPopularResults.get(position).getSnippet()
                .getThumbnails().getMedium().getUrl()).into(imageView);

        return convertView;
    }

    @Override
    public int getCount() {
        return mostPopularResults.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }
}
