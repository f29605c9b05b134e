package com.jalmerel.android.configuration.youtube;

import java.util.regex.Matcher;

/**
 * Where the YouTube requests go: the system property "youtube.host" (a root URL such as "http://127.0.0.1:8089/")
 * replaces the scheme and host of the URLs the code names; unset, they stay as they are.
 */
public class YoutubeHost {

    public static String url(String defaultUrl) {
        String host = System.getProperty("youtube.host");
        return host == null ? defaultUrl : defaultUrl.replaceFirst("^\\w+://[^/]+/?", Matcher.quoteReplacement(host));
    }
}
