package com.jalmerel.android.activity_fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.jalmerel.android.R;
import com.sybedex.core.utils.Utils;

/**
 * The songs of a Discover subject or artist tile: SearchFragment's list, play-all and row menu with
 * its text box hidden, filled by loadItems; here SearchFragment's own search for the "query"
 * argument.
 */
public class SubjectResultItemsFragment extends SearchFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // SearchFragment reads the user under "userId"; the Discover tiles pass it as "CUID".
        getArguments().putString("userId", getArguments().getString("CUID"));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.search_youtube_video_edit_text).setVisibility(View.GONE);
        view.findViewById(R.id.search_youtube_video_icon).setVisibility(View.GONE);
        view.findViewById(R.id.close_youtube_search).setVisibility(View.GONE);
        // SearchFragment opens the keyboard for its text box, which is not shown here.
        Utils.hideSoftKeyboard(context, view);
        loadItems(view);
    }

    /**
     * The query goes into the hidden text box without asking for suggestions, and the search runs
     * on it, so the descriptor reads as for a typed search.
     */
    protected void loadItems(View view) {
        ((AutoCompleteTextView) view.findViewById(R.id.search_youtube_video_edit_text)).setText(getArguments().getString("query"), false);
        performSearch();
    }
}
