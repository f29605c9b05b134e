package com.sybedex.core.api.youtube;

import com.google.api.client.googleapis.json.GoogleJsonResponseException;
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

/**
 * Looks up videos by id with snippet and contentDetails parts; videoIds is sent as the id
 * parameter, which the API accepts as a comma-separated list.
 */
public class YoutubeVideoListRequest {

        // Define a global instance of a Youtube object, which will be used
        // to make YouTube Data API requests.
        private static YouTube youtube;
        public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
        public static final JsonFactory JSON_FACTORY = new JacksonFactory();
    private static final long NUMBER_OF_VIDEOS_RETURNED = 20;
    private static final String PROPERTIES_FILENAME = "youtube.properties";
    String videoIds;
    YouTube.Videos.List videosListByIdRequest;

    public YoutubeVideoListRequest(String apiKey, String videoIds) {

        this.videoIds = videoIds;

        youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, new HttpRequestInitializer() {
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setRootUrl(com.jalmerel.android.configuration.youtube.YoutubeHost.url(YouTube.DEFAULT_ROOT_URL)).build();

        // Unlike the other requests, every failure in setup, including a runtime one, is caught
        // here, so a failed setup leaves videosListByIdRequest null and the failure surfaces later
        // in execute().
        try {
            // Map used to store the query parameters of the request.
            Map<String, String> parameters = new HashMap<String, String>();


            parameters.put("part", "snippet,contentDetails");
            parameters.put("id", videoIds);


            videosListByIdRequest = youtube.videos().list(parameters.get("part").toString());

                  // Sets the API key for the Data API request.

            videosListByIdRequest.setKey(apiKey);
            // A reference comparison, so an empty string built at runtime is still passed to
            // setId.
            if (parameters.containsKey("id") && parameters.get("id") != "") {
                videosListByIdRequest.setId(parameters.get("id").toString());
            }

        } catch (GoogleJsonResponseException e) {
            e.printStackTrace();
            // The setup calls here do not send a request, so this branch is reached only if one of
            // them throws that exception type.
            System.err.println("There was a service error: " + e.getDetails().getCode() + " : "
                    + e.getDetails().getMessage());

        } catch (Throwable t) {
            t.printStackTrace();
        }

    }

    /**
     * Throws NullPointerException if construction failed; returns null on IOException.
     */
    public List<Video> execute() {
        VideoListResponse videoListResponse;
        List<Video> videos;

        try {
            videoListResponse = videosListByIdRequest.execute();
            videos = videoListResponse.getItems();

            return videos;

        } catch (IOException e) {
            Timber.e("can't load youtube most popular results");
            return null;
        }

    }

}
