/*
 * Binds a caller-owned list of users to rows with name and profile thumbnail, reusing convertView
 * when the list widget passes one.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.utils.GlideUtil;

import java.util.ArrayList;

/**
 * Followers or followings of a profile: name and picture per user of the caller's list.
 */
public class FollowersListAdapter extends BaseAdapter {
    private final ArrayList<User.UserMinimalData> users;
    private LayoutInflater inflater;

    public FollowersListAdapter(Context context, ArrayList<User.UserMinimalData> users) {
        this.users = users;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.user_list_row, parent, false);
        }
        User.UserMinimalData user = users.get(position);
        ((TextView) convertView.findViewById(R.id.user_row_name)).setText(user.getUserName());
        // The image is requested on every bind, recycled row or not, so it follows the row's
        // current user.
        GlideUtil.loadProfileIconWithURL(convertView.findViewById(R.id.user_row_image), user.getSignedUrlThumb());
        return convertView;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        // The list is not filtered, so a position maps straight into the caller's list.
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
