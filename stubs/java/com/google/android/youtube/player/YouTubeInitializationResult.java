// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could not
// be set up.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS, INTERNAL_ERROR, SERVICE_MISSING, NETWORK_ERROR
}
