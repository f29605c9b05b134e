package com.jalmerel.android.configuration.youtube;

/**
 * Static container class for holding a reference to your YouTube Developer Key.
 */
public class DeveloperKey {

    /**
     * This is a placeholder value that has to be replaced with a real key before any YouTube API
     * call.
     */
    public static final String DEVELOPER_KEY = "YOUR_YOUTUBE_API_KEY";
}
