/*
 * Binds Discover's caller-owned list of SubjectViewModel entries to grid cells, reusing
 * convertView. Each bind sets the name, gives it the subject's colour resource as background, and
 * requests the background image by URL.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.DiscoverFragment.SubjectViewModel;
import com.sybedex.core.utils.GlideUtil;

import java.util.ArrayList;

/**
 * Discover's subject tiles: the name over the subject's colour (a colour resource id), over its
 * background image once the caller has found one.
 */
public class SubjectsGridAdapter extends BaseAdapter {
    private final ArrayList<SubjectViewModel> subjects;
    private LayoutInflater inflater;

    public SubjectsGridAdapter(Context context, ArrayList<SubjectViewModel> subjects) {
        this.subjects = subjects;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.subject_grid_cell, parent, false);
        }
        SubjectViewModel subject = subjects.get(position);
        TextView name = convertView.findViewById(R.id.subject_name);
        name.setText(subject.getName());
        // setBackgroundResource takes a resource id, so getColor must return a colour or drawable
        // resource id, not an ARGB value.
        name.setBackgroundResource(subject.getColor());
        // The image is requested on every bind, so once the caller fills in a subject's URL and
        // calls notifyDataSetChanged, the cell picks it up.
        GlideUtil.loadImageWithURL(convertView.findViewById(R.id.subject_image), subject.getBackgroundImageUrl());
        return convertView;
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
