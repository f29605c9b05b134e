/*
 * Fetches the most-popular video chart in the background. The first execute argument is the region
 * code, which goes with the stored key and result count into a YoutubeMostPopularRequest. The
 * resulting list, null on failure, is delivered to the callback on the main thread.
 */
package com.sybedex.core.api.youtube;

import android.os.AsyncTask;

import com.google.api.services.youtube.model.Video;

import java.util.List;

public class YoutubeMostPopularTask extends AsyncTask<String, Void, List<Video>> {
    String apiKey;
    YoutubeMostPopularResultsCallback callback;
    /**
     * Defaults to 20 unless the three-argument constructor sets it.
     */
    long resultNumber = 20;


    public YoutubeMostPopularTask(String apiKey, YoutubeMostPopularResultsCallback callback) {
        super();
        this.callback = callback;
        this.apiKey = apiKey;
    }

    public YoutubeMostPopularTask(String apiKey, long resultNumber, YoutubeMostPopularResultsCallback callback) {
        this(apiKey, callback);
        this.resultNumber = resultNumber;
    }

    @Override
    protected List<Video> doInBackground(String... params) {
        return new YoutubeMostPopularRequest(apiKey, params[0], resultNumber).execute();
    }

    @Override
    protected void onPostExecute(List<Video> results) {
        callback.onFetchMostPopularResultsDone(results);
    }

    public interface YoutubeMostPopularResultsCallback {
        void onFetchMostPopularResultsDone(List<Video> results);
    }

}
