/*
 * Two empty hooks for video and image preparation; calling either does nothing.
 */
package com.sybedex.core.flow;

public class MediaPreparation {

    public void onPrepareVideo(){

    }




    public void onPrepareImage(){

    }
}
