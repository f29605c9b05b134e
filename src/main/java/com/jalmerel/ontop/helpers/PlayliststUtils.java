package com.jalmerel.ontop.helpers;

import com.sybedex.core.api.Models.YouTubeProps;

import java.util.ArrayList;

public class PlayliststUtils {

    /**
     * appends new youtube prop to playlist if not yet exits
     */
    public static void appendToPlaylistIfNotExists(ArrayList<YouTubeProps> list, YouTubeProps youTubeProps) {
        if (!list.contains(youTubeProps)) {
            list.add(youTubeProps);
        }
    }
}
