/*
 * Grid adapter over a list of string maps that inflates the same preview-image layout for every
 * cell and binds no data into it. The count follows the list size. getImageUrls returns the map at
 * selectedImageIndex, which starts at 0; no method here changes it.
 */
package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jalmerel.android.R;

import java.util.ArrayList;
import java.util.HashMap;

public class PlaylistSubjectsGridAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<HashMap<String,String>> playlistSubject;
    int selectedImageIndex=0;

    public PlaylistSubjectsGridAdapter(Context context, ArrayList<HashMap<String,String>> playlistSubject) {
        this.playlistSubject=playlistSubject;
        this.context=context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getSelectedImageIndex() {
        return selectedImageIndex;
    }
    /**
     * Returns a raw HashMap; when playlistSubject is empty, get(0) throws
     * IndexOutOfBoundsException.
     */
    public HashMap getImageUrls() {
        return playlistSubject.get(selectedImageIndex);
    }

    private void updateViews(){
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        convertView = inflater.inflate(R.layout.single_preview_image_in_subjects_grid, parent, false);
        return convertView;
    }

    @Override
    public int getCount() {
        return playlistSubject.size();
    }

    /**
     * Returns null for any position, so items cannot be read through the adapter API.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    /**
     * Every position reports id 0.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }
}
