/*
 * Builds a YouTube Data API videos.list request for the most-popular chart in one region and runs
 * it synchronously. The constructor does all the setup. It picks the region, builds a client and
 * fills a parameter map. It then copies those entries onto the request, along with the key and the
 * page size. execute sends the request and returns the videos, or null if it fails with an
 * IOException. It blocks, so YoutubeMostPopularTask runs it off the main thread.
 */
package com.sybedex.core.api.youtube;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.Video;
import com.google.api.services.youtube.model.VideoListResponse;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class YoutubeMostPopularRequest {

    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    public static final JsonFactory JSON_FACTORY = new JacksonFactory();
    private static final String PROPERTIES_FILENAME = "youtube.properties";
    /**
     * Static and rebuilt by every constructor call; execute reads only
     * videosListMostPopularRequest, not this field.
     */
    private static YouTube youtube;
    private long numberOfVideosReturned = 20;
    String i18nRegion = "US";
    YouTube.Videos.List videosListMostPopularRequest;

    public YoutubeMostPopularRequest(String apiKey, String i18nRegion, long resultNumber) {

        super();
        // Sent as maxResults; the two-argument constructor passes 20.
        numberOfVideosReturned = resultNumber;

        // A null or empty region keeps the default "US". For example, (key, "", 5) requests the US
        // chart with 5 results, while (key, "GB", 5) uses "GB".
        if (i18nRegion != null && !i18nRegion.isEmpty()) {
            this.i18nRegion = i18nRegion;
        }


        // This object is used to make YouTube Data API requests. The last
        // argument is required, but since we don't need anything
        // initialized when the HttpRequest is initialized, we override
        // the interface and provide a no-op function.
        youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, new HttpRequestInitializer() {
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setRootUrl(com.jalmerel.android.configuration.youtube.YoutubeHost.url(YouTube.DEFAULT_ROOT_URL)).build();

        // Map used to store the query parameters of the request.
        Map<String, String> parameters = new HashMap<>();

        // The requested parts decide which Video sub-objects come back filled in; snippet,
        // contentDetails and statistics are all included here.
        parameters.put("part", "snippet,contentDetails,statistics");
        parameters.put("chart", "mostPopular");
        parameters.put("regionCode", this.i18nRegion);
        // Fixed category id, so every most-popular request is limited to it whatever the region.
        parameters.put("videoCategoryId", "10");


        try {
            videosListMostPopularRequest = youtube.videos().list(parameters.get("part").toString());

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (parameters.containsKey("chart") && parameters.get("chart") != "") {
            videosListMostPopularRequest.setChart(parameters.get("chart").toString());
        }

        if (parameters.containsKey("regionCode") && parameters.get("regionCode") != ""
                && parameters.get("regionCode") != null) {
            videosListMostPopularRequest.setRegionCode(parameters.get("regionCode").toString());
        }

        if (parameters.containsKey("videoCategoryId") && parameters.get("videoCategoryId") != "") {
            videosListMostPopularRequest.setVideoCategoryId(parameters.get("videoCategoryId").toString());
        }

        // Sets the API key for the Data API request.
        videosListMostPopularRequest.setKey(apiKey);
        videosListMostPopularRequest.setMaxResults(numberOfVideosReturned);
    }

    public YoutubeMostPopularRequest(String apiKey, String i18nRegion) {

        this(apiKey, i18nRegion, 20);
    }

    public List<Video> execute() {
        VideoListResponse videoListResponse;
        List<Video> videos;

        try {
            // Blocking network call; execute must not run on the main thread.
            videoListResponse = videosListMostPopularRequest.execute();
            videos = videoListResponse.getItems();

            return videos;

        } catch (IOException e) {
            Timber.e("can't load youtube most popular results");
            // Failure is reported as null rather than as an exception, so callers have to
            // null-check the list.
            return null;
        }

    }

}
