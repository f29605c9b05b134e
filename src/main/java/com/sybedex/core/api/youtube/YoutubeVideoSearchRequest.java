/*
 * Builds and runs a YouTube Data API search.list request for videos in category "10" that match a
 * text query. The constructor creates the client and sets the key, query, type, category, a field
 * mask and the page size. execute then sends the request synchronously and returns the results, or
 * null on an IOException. YoutubeSearchTask is the caller that runs it off the main thread and
 * supplies the result count.
 */
package com.sybedex.core.api.youtube;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class YoutubeVideoSearchRequest {

    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    public static final JsonFactory JSON_FACTORY = new JacksonFactory();
    private static final String PROPERTIES_FILENAME = "youtube.properties";
    /**
     * Static and replaced on every construction; execute uses only the search field.
     */
    private static YouTube youtube;
    private long numberOfVideosReturned = 20;
    String queryTerm;
    YouTube.Search.List search;
    public YoutubeVideoSearchRequest(String apiKey, String query, long resultNumber) {
        super();
        // Sent as maxResults; the two-argument constructor passes 20.
        numberOfVideosReturned = resultNumber;
        this.queryTerm = query;
        youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, new HttpRequestInitializer() {
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setRootUrl(com.jalmerel.android.configuration.youtube.YoutubeHost.url(YouTube.DEFAULT_ROOT_URL)).build();

        // Define the API request for retrieving search results.
        try {
            search = youtube.search().list("id,snippet");
        } catch (IOException e) {
            e.printStackTrace();
        }

        search.setKey(apiKey);
        // The query string is sent as q exactly as passed.
        search.setQ(query);
        // Limiting the type to video means each result's id carries a videoId rather than a
        // channel or playlist id, which is the id the field mask selects.
        search.setType("video");
        search.setVideoCategoryId("10");

        /*
         * It is important to set the fields parameter in your request to
         * ensure that the API server only sends those fields to your
         * application. If you do not do so, your network performance may
         * be harmed.
         */
        search.setFields("items(id/videoId,snippet/title,snippet/channelTitle,snippet/thumbnails/default/url,snippet/thumbnails/medium/url)");
        search.setMaxResults(numberOfVideosReturned);
    }

    public YoutubeVideoSearchRequest(String apiKey, String query) {

        this(apiKey, query, 20);
    }

    public List<SearchResult> execute() {
        SearchListResponse searchResponse;
        List<SearchResult> searchResultList;

        try {
            // The results carry only the fields named in the mask: video id, title, channel title
            // and the default and medium thumbnail URLs; other fields are left unset.
            searchResponse = search.execute();
            searchResultList = searchResponse.getItems();

            return searchResultList;

        } catch (IOException e) {
            Timber.e("can't load youtube search");
            // Null, not an empty list, marks failure for the callback.
            return null;
        }


    }

}
