/*
 * Builds and runs a YouTube Data API playlistItems.list request for the items of one playlist,
 * with id and snippet parts. The constructor creates the client and sets the key, playlist id and
 * page size on the request. execute performs the blocking call and returns the items, or null on
 * an IOException. YoutubeGetPlayListItemsTask is the caller that moves this work off the main
 * thread.
 */
package com.sybedex.core.api.youtube;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.PlaylistItem;
import com.google.api.services.youtube.model.PlaylistItemListResponse;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

public class YoutubePlayListItemsSearchRequest {

    public static final HttpTransport HTTP_TRANSPORT = new NetHttpTransport();
    public static final JsonFactory JSON_FACTORY = new JacksonFactory();
    /**
     * The page size is fixed and no page token is set, so only the first page of up to 20 items is
     * fetched.
     */
    private static final long NUMBER_OF_VIDEOS_RETURNED = 20;
    private static final String PROPERTIES_FILENAME = "youtube.properties";
    /**
     * Static and rebuilt by every constructor; execute uses only the stored request object.
     */
    private static YouTube youtube;
    YouTube.PlaylistItems.List playlistItemsListByPlaylistIdRequest;
    String playlistId;
    public YoutubePlayListItemsSearchRequest(String apiKey, String playlistId) {
        super();
        this.playlistId = playlistId;
        youtube = new YouTube.Builder(HTTP_TRANSPORT, JSON_FACTORY, new HttpRequestInitializer() {
            public void initialize(HttpRequest request) throws IOException {
            }
        }).setRootUrl(com.jalmerel.android.configuration.youtube.YoutubeHost.url(YouTube.DEFAULT_ROOT_URL)).build();

        // Define the API request for retrieving the playlist items.
        try {
            // Only id and snippet are requested, so other parts of each PlaylistItem come back
            // absent.
            playlistItemsListByPlaylistIdRequest = youtube.playlistItems().list("id,snippet");
        } catch (IOException e) {
            e.printStackTrace();
        }

        playlistItemsListByPlaylistIdRequest.setKey(apiKey);
        playlistItemsListByPlaylistIdRequest.setPlaylistId(playlistId);


        playlistItemsListByPlaylistIdRequest.setMaxResults(NUMBER_OF_VIDEOS_RETURNED);
    }

    public List<PlaylistItem> execute() {
        PlaylistItemListResponse playlistItemListResponse;
        List<PlaylistItem> playlistItems;

        try {
            playlistItemListResponse = playlistItemsListByPlaylistIdRequest.execute();
            playlistItems = playlistItemListResponse.getItems();

            return playlistItems;

        } catch (IOException e) {
            Timber.e("can't get youtube playlistItemListResponse");
            // Null rather than an empty list signals failure to the callback.
            return null;
        }


    }
}
