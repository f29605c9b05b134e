/*
 * Static helpers that report Firebase Analytics events and keep no state between calls. Each one
 * gets the FirebaseAnalytics instance for the given context, then either sets the current screen
 * or fills a Bundle and logs it. Four of the six logging helpers use the standard select-content
 * event with different parameters. Post creation and chat messages log the custom event names
 * declared as constants here.
 */
package com.jalmerel.android.views;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.jalmerel.android.activity_fragment.CameraFragment;
import com.sybedex.core.flow.models.PostCreationData;

public class FirebaseAnaliticsUtils {

   //KEY event names
   public static final String GENERATE_POST = "generate_post";
   public  static final String CHAT_MESSAGE = "chat_message";


    /**
     * The itemId is stored under the ITEM_LIST key, not ITEM_ID. PostPlayerViewLoader.playPost
     * passes "post" and the post's media type.
     */
    public static void selectContent(Context context,String contentType,String itemId){
        FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        bundle.putString(FirebaseAnalytics.Param.ITEM_LIST, itemId);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * A null class override leaves the screen class as the activity's own class name.
     */
    public static void setCurrentScreen(Context context , Activity activity, String currentScreen){
        FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(context);
        firebaseAnalytics.setCurrentScreen(activity, currentScreen, null /* class override */);
    }

    /**
     * The search term goes under a plain "search_term" key on the select-content event.
     */
    public static void searchTerm(Context context,String termContent){
        FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("search_term",termContent);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * The cover id is stored under ITEM_ID.
     */
    public static void videoPlay(Context context ,String coverId){
        FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, coverId);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }

    /**
     * Reports the camera id and the capture mode and post type strings. It also reports three
     * flags: whether YouTube props are present, whether a SunnyAsk model is present, and whether
     * the capture mode equals the image mode name. A null capture mode or post type throws
     * NullPointerException, which is not caught here.
     */
    public static void generateContent(Context context, PostCreationData postCreationData){
        FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putInt("camera_id",postCreationData.getCameraId());
        bundle.putBoolean("youtube",postCreationData.getYouTubeProps()!=null);
        bundle.putBoolean("sunnyAsk",postCreationData.getSunnyAskModel()!=null);
        // For example, a capture mode equal to IMAGE_MODE's string gives image=true; any other
        // string gives false.
        bundle.putBoolean("image",postCreationData.getCaptureMode().equals(CameraFragment.CaptureMode.IMAGE_MODE.toString()));
        bundle.putString("postCaptureMode",postCreationData.getCaptureMode().toString());
        bundle.putString("postType",postCreationData.getPostType().toString());

        firebaseAnalytics.logEvent(GENERATE_POST, bundle);

    }

    public static void messageSent(Context context,String type){
        FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        firebaseAnalytics.logEvent(CHAT_MESSAGE, bundle);

    }

    /**
     * The skip flag is stored as a boolean under the CONTENT_TYPE key, where selectContent stores
     * a string.
     */
    public static void skipSignUp(Context context,boolean isSkip){
        FirebaseAnalytics firebaseAnalytics=FirebaseAnalytics.getInstance(context);
        Bundle bundle = new Bundle();
        bundle.putBoolean(FirebaseAnalytics.Param.CONTENT_TYPE, isSkip);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
    }
}
