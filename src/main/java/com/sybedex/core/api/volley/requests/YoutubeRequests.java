package com.sybedex.core.api.volley.requests;

import android.content.Context;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sybedex.core.api.volley.VolleySingleton;

import java.io.IOException;

import org.json.JSONObject;

import timber.log.Timber;

@SuppressWarnings("FieldCanBeLocal")
public class YoutubeRequests {

    Context context;
    String apiKey;
    /**
     * Host only, with no scheme; the scheme is added when the URL is built.
     */
    String baseUrl = "www.googleapis.com";

    public YoutubeRequests(String apiKey, Context context){
        this.context = context;
        this.apiKey = apiKey;
    }

    /** Searches youtube videos matching the given query:
     *   /youtube/v3/search
     *         ?part=snippet
     *         &type=video
     *         &videoCategoryId=10
     *         &q=QUERY
     *         &key=YOUR_API_KEY */
    public void searchForVideo(String song){

        //build the request url with query param
        Uri.Builder builder = Uri.parse(com.jalmerel.android.configuration.youtube.YoutubeHost.url("https://" + baseUrl)).buildUpon();
        // Uri.Builder encodes the query value, so spaces or symbols in song are escaped.
        builder
                .appendPath("youtube")
                .appendPath("v3")
                .appendPath("search")
                .appendQueryParameter("part", "snippet") //part options: snippet, contentDetails, status, statistics, player etc...
                .appendQueryParameter("type", "video")
                .appendQueryParameter("videoCategoryId", "10") //to search only within the music category use this video category id
                .appendQueryParameter("q", song)
                .appendQueryParameter("key", apiKey);

        String requestedUrl = builder.build().toString();

        //logging, without the api key
        String loggedUrl = (apiKey == null || apiKey.isEmpty()) ? requestedUrl : requestedUrl.replace(apiKey, "<hidden>");
        Timber.d("requested url : " + loggedUrl);

        // Request a json object response from the provided URL.
        JsonObjectRequest objectRequest = new JsonObjectRequest
                (Request.Method.GET, requestedUrl, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        //create gson object and transform the object with gson parser
                        Gson gson = new GsonBuilder().create();
                        // Only this Gson result is used afterwards; its etag is logged.
                        SearchListResponse gsonResult = gson.fromJson(response.toString(), SearchListResponse.class);

                        //parse the same response with the jackson library
                        ObjectMapper objectMapper = new ObjectMapper();
                        SearchListResponse jacksonResult;
                        try {
                            // The Jackson result is never read; a parse failure only prints the
                            // stack trace and the response is still logged.
                            jacksonResult = objectMapper.readValue(response.toString(), SearchListResponse.class);
                            Timber.d("ETAG : " + gsonResult.getEtag());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // Log the raw response.
                        Timber.d("Response: " + response.toString());
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The VolleyError is not logged, only a fixed message, and no result
                        // reaches the caller.
                        Timber.e("Failed to perform searchForVideo youtube request");
                    }
                });

        // Add the request to the RequestQueue.
        VolleySingleton.getInstance(context).addToRequestQueue(objectRequest);
    }
}
