package com.jalmerel.android.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.utils.GlideUtil;

import java.util.ArrayList;

/**
 * The current user's friends (name and picture), filtered by user name. The rows shown are the
 * friends of the caller's list whose name contains the filter text, ignoring case; they are worked
 * out again on every notifyDataSetChanged, so getItem(position) is the friend in the row.
 */
public class FriendsListAdapter extends BaseAdapter implements Filterable {
    private Activity context;
    private final ArrayList<User.UserMinimalData> friends;
    private final ArrayList<User.UserMinimalData> shownFriends = new ArrayList<>();
    private String nameFilter = "";

    public FriendsListAdapter(Activity context, ArrayList<User.UserMinimalData> friends) {
        this.context = context;
        this.friends = friends;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        shownFriends.clear();
        for (User.UserMinimalData friend : friends) {
            if (friend.getUserName().toLowerCase().contains(nameFilter)) {
                shownFriends.add(friend);
            }
        }
        super.notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The rows are picked on the main thread, in notifyDataSetChanged, where the
                // caller changes the list.
                return new FilterResults();
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                nameFilter = constraint.toString().toLowerCase();
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.user_list_row, parent, false);
        }
        User.UserMinimalData friend = shownFriends.get(position);
        ((TextView) convertView.findViewById(R.id.user_row_name)).setText(friend.getUserName());
        GlideUtil.loadProfileIconWithURL(convertView.findViewById(R.id.user_row_image), friend.getSignedUrlThumb());
        return convertView;
    }

    @Override
    public int getCount() {
        return shownFriends.size();
    }

    @Override
    public Object getItem(int position) {
        return shownFriends.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
