package com.jalmerel.android.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import com.jalmerel.ontop.helpers.AutoCompleteFetcher;

import java.util.ArrayList;

/**
 * Search suggestions for the YouTube search field, fetched by AutoCompleteFetcher on the filter's
 * worker thread as the user types.
 */
public class SuggestAutoCompleteAdapter extends ArrayAdapter<String> {

    public SuggestAutoCompleteAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                // The text view filters with null when the text is too short to filter; a failed
                // fetch gives null too, and publishResults then shows no suggestions.
                if (constraint != null) {
                    ArrayList<String> suggestions = AutoCompleteFetcher.autocomplete(constraint.toString());
                    results.values = suggestions;
                    // The text view reads the count to open or close its dropdown.
                    results.count = suggestions == null ? 0 : suggestions.size();
                }
                return results;
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                clear();
                if (results.values != null) {
                    addAll((ArrayList<String>) results.values);
                }
            }
        };
    }
}
