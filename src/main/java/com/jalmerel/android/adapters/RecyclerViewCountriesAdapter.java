package com.jalmerel.android.adapters;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.jalmerel.android.R;
import com.sybedex.core.api.Models.ItemWrapper;
import com.sybedex.core.utils.GlideUtil;

import java.util.List;
import java.util.Locale;

import timber.log.Timber;

/**
 * Adapter for country cells, where the ItemWrapper key is a country code and the data is a cover
 * URL string.
 */
public class RecyclerViewCountriesAdapter extends RecyclerView.Adapter<RecyclerViewCountriesAdapter.ViewHolder> {

    private List<ItemWrapper> videoList;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public RecyclerViewCountriesAdapter(Context context, List<ItemWrapper> data) {
        this.mInflater = LayoutInflater.from(context);
        this.videoList = data;
    }

    // inflates the cell layout from xml when needed
    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.recyclerview_countries_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view in each cell
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String countryCode = videoList.get(position).getKey();
        try {
            // Bad or missing cover data is logged as a warning only, so the row still shows the
            // country name.
            String urlData=(String)videoList.get(position).getData();
            GlideUtil.loadImageWithURL(holder.videoThumb,urlData);

        } catch (Exception e) {
            Timber.w("cover url isn't avilable,render anyway");
        }

        try {
            // Locale with an empty language turns a region code into a localized country name,
            // e.g. "FR" shows as "France" in an English locale.
            Locale loc = new Locale("",countryCode);
            String country = loc.getDisplayCountry();
            holder.countryNameView.setText(country);

        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            // A null countryCode makes the Locale constructor throw NullPointerException, so the
            // code is logged to help trace the bad item.
            if(e instanceof NullPointerException){
                Crashlytics.log("countryCode nullable :"+countryCode);
            }

        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        return videoList.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView videoThumb;
        TextView countryNameView;

        ViewHolder(View itemView) {
            super(itemView);
            videoThumb = itemView.findViewById(R.id.videoThumb);
            countryNameView = itemView.findViewById(R.id.countryName);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onItemClick(view, getAdapterPosition());
        }
    }

    // convenience method for getting data at click position
    public String getItem(int position) {
        // The data is the cover URL string, as binding reads it.
        return (String) videoList.get(position).getData();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the listener to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
