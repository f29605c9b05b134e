/*
 * Registers one BroadcastReceiver for both watched actions and turns each broadcast into a
 * listener call. The listener must be set before startWatch, since onReceive calls it without a
 * null check. startWatch registers at most once; stopWatch unregisters and clears the receiver, so
 * a later startWatch registers anew.
 */
package com.jalmerel.ontop.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import timber.log.Timber;

/**
 * Listens for the home and recent-apps keys (seen as system dialogs being closed) and for the
 * device entering dream (screen saver).
 */
public class HardwareKeyWatcher {

    /**
     * The extra whose value says why the dialogs closed; it is compared with the two reason
     * constants below.
     */
    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    private final Context context;
    private final IntentFilter filter;
    private OnHardwareKeysPressedListener listener;
    private BroadcastReceiver receiver;

    public interface OnHardwareKeysPressedListener {
        void onHomePressed();

        void onRecentAppsPressed();

        void onEnterToDream();
    }

    public HardwareKeyWatcher(Context context) {
        this.context = context;
        // Both actions share one filter so a single receiver handles them.
        filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(Intent.ACTION_DREAMING_STARTED);
    }

    public void setOnHardwareKeysPressedListener(OnHardwareKeysPressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        // Already watching: returns without registering a second receiver.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Dreaming broadcasts are handled before the reason is read, since only
                // dialog-close broadcasts are checked for one.
                if (Intent.ACTION_DREAMING_STARTED.equals(intent.getAction())) {
                    listener.onEnterToDream();
                    return;
                }
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                Timber.d("system dialogs closed, reason: " + reason);
                if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason)) {
                    listener.onHomePressed();
                } else if (SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
                    listener.onRecentAppsPressed();
                }
            }
        };
        // Uses the constructor's context; stopWatch unregisters through the same context.
        context.registerReceiver(receiver, filter);
    }

    // Safe to call more than once: the service's onDestroy can run twice.
    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
