/*
 * Callbacks a host of several fragments offers them. They cover fragment navigation and locking,
 * action bar, status bar and fullscreen control, camera attach and release, and the start and
 * completion of message post uploads.
 */
package com.sybedex.core.api.Models;

import com.sybedex.core.api.callbacks.IChat;

public interface FragmentsMessaging {
    int getCurrentFragmentIndex();

    void hideActionBar();

    void showActionBar();

    void setStatusBarTranslucent(boolean makeTranslucent);

    void setFullscreen(boolean fullscreen);

    void lockToCurrentFragment();

    void unlockToCurrentFragment();

    void lockToDisplayPosts();

    void popCurrentFragment();

    void goToFeedFragment();

    void goToCameraFragment();

    void goToProfileFragment();

    void onBackPressed();

    void releaseCameraOnBaseCameraFragment();

    void attachCameraOnBaseCameraFragment();

    void backToChatFragment(int mainViewColor);

    void setStatusBarColor(int intColor);

    void startMessagePost(String messageKey, IChat postCallback, int media_type);

    void onMessagePostUploadCompleted(String messageKey, String status);
}
