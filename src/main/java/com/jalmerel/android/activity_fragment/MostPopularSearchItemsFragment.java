/*
 * Fetches the most popular videos for the region code in the arguments and appends them to the
 * inherited song list. SubjectResultItemsFragment calls loadItems once the view exists. It shows
 * the loading view and runs YoutubeMostPopularTask with the region code. The callback then hides
 * the loader, sets the descriptor, and either toasts a network error or fills the shared adapter.
 */
package com.jalmerel.android.activity_fragment;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.api.services.youtube.model.Video;
import com.jalmerel.android.R;
import com.sybedex.core.api.Models.YouTubeProps;
import com.sybedex.core.api.youtube.YoutubeMostPopularTask;
import com.sybedex.core.utils.Utils;

import java.util.List;

/**
 * The most popular music videos of the region in the "codeRegion" argument, in the same list as a
 * subject's songs.
 */
public class MostPopularSearchItemsFragment extends SubjectResultItemsFragment {

    @Override
    protected void loadItems(final View view) {
        // Read once and captured by the callback, so the descriptor names the same region that was
        // queried.
        final String codeRegion = getArguments().getString("codeRegion");
        final View loadingYoutubeResult = view.findViewById(R.id.loading_youtube_result);
        loadingYoutubeResult.setVisibility(View.VISIBLE);
        new YoutubeMostPopularTask("YOUR_YOUTUBE_API_KEY", new YoutubeMostPopularTask.YoutubeMostPopularResultsCallback() {
            @Override
            public void onFetchMostPopularResultsDone(List<Video> mostPopularResults) {
                loadingYoutubeResult.setVisibility(View.INVISIBLE);
                ((TextView) view.findViewById(R.id.current_search_descriptor)).setText(getString(R.string.most_popular_videos) + " : " + Utils.getCountryNameFromIsoCode(codeRegion));
                // A null list means the fetch failed; the descriptor is already set, but the
                // result list stays hidden because it is made visible only below.
                if (mostPopularResults == null) {
                    Toast.makeText(context, getResources().getString(R.string.network_error_try_later), Toast.LENGTH_SHORT).show();
                    return;
                }
                for (Video video : mostPopularResults) {
                    // Each Video becomes a YouTubeProps row added to the adapter's own list, after
                    // whatever it already holds.
                    recyclerViewSongsAdapter.getItems().add(new YouTubeProps(video));
                }
                resultParent.setVisibility(View.VISIBLE);
                recyclerViewSongsAdapter.notifyDataSetChanged();
            }
        }).execute(codeRegion);
    }
}
