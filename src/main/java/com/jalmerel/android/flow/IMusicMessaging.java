/*
 * Declares one hook that receives a list of YouTubeProps, which implementers use to start their
 * service.
 */
package com.jalmerel.android.flow;

import com.sybedex.core.api.Models.YouTubeProps;

import java.util.ArrayList;

public interface IMusicMessaging {


    /**
     * Should start service.
     */

    void serviceStartUp(ArrayList<YouTubeProps> youTubePropsList);


}
