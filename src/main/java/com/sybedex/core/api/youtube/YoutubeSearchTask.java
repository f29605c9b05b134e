/*
 * Runs a video search off the main thread. The first execute argument is the query, which goes
 * with the key and result count into a YoutubeVideoSearchRequest. onPostExecute passes the
 * results, null when the request failed, to the callback.
 */
package com.sybedex.core.api.youtube;

import android.os.AsyncTask;

import com.google.api.services.youtube.model.SearchResult;

import java.util.List;

public class YoutubeSearchTask extends AsyncTask<String, Void, List<SearchResult>> {
    YoutubeSearchCallback callback;
    String apiKey;
    /**
     * Max results; 20 unless set by the three-argument constructor.
     */
    long resultNumber = 20;


    public YoutubeSearchTask(String apiKey, YoutubeSearchCallback callback) {
        super();
        this.callback = callback;
        this.apiKey = apiKey;
    }

    public YoutubeSearchTask(String apiKey, long resultNumber, YoutubeSearchCallback callback) {
        this(apiKey, callback);
        this.resultNumber = resultNumber;
    }

    @Override
    protected List<SearchResult> doInBackground(String... params) {
        return new YoutubeVideoSearchRequest(apiKey, params[0], resultNumber).execute();
    }

    @Override
    protected void onPostExecute(List<SearchResult> results) {
        callback.onFetchResultsDone(results);
    }

    public interface YoutubeSearchCallback {
        void onFetchResultsDone(List<SearchResult> results);
    }

}
