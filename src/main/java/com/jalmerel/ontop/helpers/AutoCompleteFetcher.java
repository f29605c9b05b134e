/*
 * Fetches search suggestions for typed text from the suggest endpoint, reads the whole body and
 * parses suggestion strings from a JSON array. It returns null on URL, connection or JSON errors.
 * The method blocks on the network, so Android throws if it is called on the main thread.
 */
package com.jalmerel.ontop.helpers;

import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AutoCompleteFetcher {

        private static final String LOG_TAG = "AutoCompleteFetcher";
        private static final String AUTO_COMPLETE_API_BASE = "http://suggestqueries.google.com/complete/search";
        private static final  String RESULTS_TYPE = "firefox";
        private static final  String PARTICULAR_SITE = "yt";
        /**
         * takes key word entered by the user and returns array list of key words  of what user may want to search for
         */
        public static ArrayList<String> autocomplete(String input) {

            HttpURLConnection conn = null;
            StringBuilder jsonResults = new StringBuilder();
            try {
                StringBuilder sb = new StringBuilder(com.jalmerel.android.configuration.youtube.YoutubeHost.url(AUTO_COMPLETE_API_BASE) + "?output=" + RESULTS_TYPE + "&ds=" + PARTICULAR_SITE);
                // Input is URL-encoded as UTF-8 so spaces and symbols survive in the query string.
                sb.append("&q=" + URLEncoder.encode(input, "utf-8"));
                URL url = new URL(sb.toString());
                conn = (HttpURLConnection) url.openConnection();
                // Only the connect timeout is set (1 s); reads have no timeout here.
                conn.setConnectTimeout(1000);
                conn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.112 Safari/537.36");

                // Load the results into a StringBuilder
                InputStreamReader in = new InputStreamReader(conn.getInputStream());
                int read;
                char[] buff = new char[1024];
                // Reads 1024-char chunks, appending only the count actually read each time.
                while ((read = in.read(buff)) != -1) {
                    jsonResults.append(buff, 0, read);
                }
            } catch (MalformedURLException e) {
                Log.e(LOG_TAG, "Error processing AutoComplete API URL", e);
                // The finally block still disconnects before either null return.
                return null;
            } catch (IOException e) {
                Log.e(LOG_TAG, "Error connecting to AutoComplete API", e);
                return null;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }

            try {
                // Create a JSON object hierarchy from the results
                JSONArray resultsArray = new JSONArray(jsonResults.toString());
                // Expects an array whose element 1 is the suggestion array. For example,
                // ["ab",["ab one","ab two"]] yields [ab one, ab two].
                JSONArray suggestionsArray = (JSONArray)resultsArray.get(1);
                // Extract the suggestions from the results
                ArrayList<String> resultList = new ArrayList<String>(resultsArray.length());
                for (int i = 0; i < suggestionsArray.length(); i++) {
                    resultList.add(suggestionsArray.get(i).toString());
                }

                return resultList;
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Cannot process JSON results", e);
            }

            // Reached only when the JSON could not be parsed.
            return null;
        }
}
