/*
 * Runs a playlist-items lookup off the main thread: the playlist id passed to execute goes into a
 * YoutubePlayListItemsSearchRequest in doInBackground, and onPostExecute hands the items to the
 * callback on the main thread.
 */
package com.sybedex.core.api.youtube;

import android.os.AsyncTask;

import com.google.api.services.youtube.model.PlaylistItem;

import java.util.List;

public class YoutubeGetPlayListItemsTask extends AsyncTask<String, Void, List<PlaylistItem>> {
    String apiKey;
    YoutubePlayListItemsSearchCallback callback;

    public YoutubeGetPlayListItemsTask(String apiKey, YoutubePlayListItemsSearchCallback callback) {
        super();
        this.callback = callback;
        this.apiKey = apiKey;
    }

    @Override
    protected List<PlaylistItem> doInBackground(String... params) {
        // Only the first argument is read, so execute needs at least one.
        return new YoutubePlayListItemsSearchRequest(apiKey, params[0]).execute();
    }

    @Override
    protected void onPostExecute(List<PlaylistItem> results) {
        // results is null when the request failed, so callbacks must handle null.
        callback.onFetchResultsDone(results);
    }

    public interface YoutubePlayListItemsSearchCallback {
        void onFetchResultsDone(List<PlaylistItem> results);
    }

}
