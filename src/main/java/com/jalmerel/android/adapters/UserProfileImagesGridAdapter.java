/*
 * Shows catalog maps in a grid and keeps one selection in the inherited selectedImageIndex. Each
 * map gives its thumbnail under "signedUrlThumb". A tap stores the cell's position and redraws the
 * grid, so every cell works out its alpha again.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jalmerel.android.R;
import com.sybedex.core.utils.GlideUtil;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The profile-picture picker: the catalog's thumbnails, of which the tapped one is selected (the
 * others are dimmed). getImageUrls() gives the selected catalog entry.
 */
public class UserProfileImagesGridAdapter extends PlaylistSubjectsGridAdapter {
    private final ArrayList<HashMap<String, String>> images;
    private LayoutInflater inflater;

    public UserProfileImagesGridAdapter(Context context, ArrayList<HashMap<String, String>> images) {
        super(context, images);
        // The same list goes to the parent constructor and is kept here for getView.
        this.images = images;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.profile_image_grid_cell, parent, false);
        }
        GlideUtil.loadProfileIconWithURL((ImageView) convertView, images.get(position).get("signedUrlThumb"));
        // Full opacity for the selected cell, 0.4 for the rest: after a tap on position 2, cell 2
        // is at 1 and cells 0, 1 and 3 are at 0.4.
        convertView.setAlpha(position == selectedImageIndex ? 1f : 0.4f);
        // Set again on each bind because the position is captured, and a recycled cell must select
        // the position it now shows.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectedImageIndex = position;
                notifyDataSetChanged();
            }
        });
        return convertView;
    }
}
