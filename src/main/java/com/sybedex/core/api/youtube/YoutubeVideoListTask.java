/*
 * Looks up specific videos in the background: the first execute argument is the id string handed
 * to YoutubeVideoListRequest, and the videos, or null on failure, go to the callback on the main
 * thread.
 */
package com.sybedex.core.api.youtube;

import android.os.AsyncTask;

import com.google.api.services.youtube.model.Video;

import java.util.List;

public class YoutubeVideoListTask extends AsyncTask<String, Void, List<Video>> {
    String apiKey;
    YoutubeVideoListResultsCallback callback;


    public YoutubeVideoListTask(String apiKey, YoutubeVideoListResultsCallback callback) {
        super();
        this.callback = callback;
        this.apiKey = apiKey;
    }

    @Override
    protected List<Video> doInBackground(String... params) {
        // Only params[0] is read; calling execute with no argument throws.
        return new YoutubeVideoListRequest(apiKey, params[0]).execute();
    }

    @Override
    protected void onPostExecute(List<Video> results) {
        callback.onFetchYoutubeSpecificVideoResultsDone(results);
    }

    public interface YoutubeVideoListResultsCallback {
        void onFetchYoutubeSpecificVideoResultsDone(List<Video> results);
    }

}
