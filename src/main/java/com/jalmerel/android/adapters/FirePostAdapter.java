/*
 * Binds a caller-owned list of ItemWrapper stories to feed rows. getView reuses convertView when
 * given. It casts each wrapper's data to FirePost for the thumbnail and author. The whole wrapper,
 * metadata included, goes to DescriptionUtils for the description line.
 */
package com.jalmerel.android.adapters;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.utils.DescriptionUtils;
import com.sybedex.core.utils.GlideUtil;

import java.util.ArrayList;

/**
 * The feed: one row per story of the caller's list (FirePost with its FirePostMeta), showing the
 * thumbnail, the author and where, when and how often it was seen.
 */
public class FirePostAdapter extends BaseAdapter {
    private final ArrayList<ItemWrapper> stories;
    private LayoutInflater inflater;

    public FirePostAdapter(Fragment fragment, ArrayList<ItemWrapper> stories, String CUID) {
        this.stories = stories;
        // The inflater is taken from the fragment's context at construction, so the fragment must
        // be attached when the adapter is made.
        inflater = LayoutInflater.from(fragment.getContext());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.fire_post_row, parent, false);
        }
        ItemWrapper story = stories.get(position);
        // Every entry's data must be a FirePost; any other type throws ClassCastException here.
        FirePost post = (FirePost) story.getData();
        GlideUtil.loadImageWithURL(convertView.findViewById(R.id.post_row_thumb), post.getThumb_url());
        ((TextView) convertView.findViewById(R.id.post_row_author)).setText("@" + post.getAuthor().getFull_name());
        ((TextView) convertView.findViewById(R.id.post_row_description)).setText(DescriptionUtils.getPostDescription(story));
        return convertView;
    }

    @Override
    public int getCount() {
        return stories.size();
    }

    @Override
    public Object getItem(int position) {
        return stories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
