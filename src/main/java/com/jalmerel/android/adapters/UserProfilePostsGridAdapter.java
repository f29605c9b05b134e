/*
 * Binds a caller-owned list of post wrappers to grid cells, reusing convertView. Each bind casts
 * the wrapper's data to FirePost, loads its thumbnail, and shows or hides the play mark from the
 * post's media type.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalmerel.android.R;
import com.sybedex.core.api.Models.FirePost;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.utils.GlideUtil;

import java.util.ArrayList;

/**
 * A profile's posts as a grid of thumbnails; video posts carry a play mark.
 */
public class UserProfilePostsGridAdapter extends BaseAdapter {
    private final ArrayList<ItemWrapper> posts;
    private LayoutInflater inflater;

    public UserProfilePostsGridAdapter(Context context, ArrayList<ItemWrapper> posts, String userId) {
        this.posts = posts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_post_grid_cell, parent, false);
        }
        // Every entry's data must be a FirePost; any other type throws ClassCastException.
        FirePost post = (FirePost) posts.get(position).getData();
        GlideUtil.loadImageWithURL(convertView.findViewById(R.id.profile_post_thumb), post.getThumb_url());
        // The media type is a string compared with the VIDEO constant's toString; any other value,
        // null included, hides the mark, and GONE also clears a recycled cell that showed it.
        convertView.findViewById(R.id.profile_post_video_mark).setVisibility(
                FirePost.PostMediaType.VIDEO.toString().equals(post.getPostMediaType()) ? View.VISIBLE : View.GONE);
        return convertView;
    }

    @Override
    public int getCount() {
        return posts.size();
    }

    @Override
    public Object getItem(int position) {
        return posts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
