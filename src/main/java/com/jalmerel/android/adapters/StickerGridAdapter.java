package com.jalmerel.android.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jalmerel.android.R;

/**
 * Emoji palette of the editors: one TextView cell per emoji. The editor snapshots the tapped cell
 * into a sticker, so the cell shows nothing but the emoji.
 */
public class StickerGridAdapter extends BaseAdapter {
    private final String[] emojis;
    private LayoutInflater inflater;

    public StickerGridAdapter(Context context, String[] emojis) {
        this.emojis = emojis;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.sticker_grid_cell, parent, false);
        }
        ((TextView) convertView).setText(emojis[position]);
        return convertView;
    }

    @Override
    public int getCount() {
        return emojis.length;
    }

    @Override
    public Object getItem(int position) {
        return emojis[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
