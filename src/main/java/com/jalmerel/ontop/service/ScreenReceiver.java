/*
 * Follows screen on/off broadcasts and forwards each state to MusicForegroundService as the
 * "screen_state" extra. When the screen goes off, onReceive may first show an overlay dialog built
 * by showPreventPopUp, which warns that playback cannot go on with the screen off. Once shown, the
 * dialog is suppressed for the rest of this receiver instance. It is suppressed for good when its
 * checkbox is ticked: setDoNotShowAgain stores that choice in the "background_alert_seen"
 * preferences, and isDontShowAgainChecked reads it back.
 */
package com.jalmerel.ontop.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalmerel.android.R;

public class ScreenReceiver extends BroadcastReceiver {

    private WindowManager windowManager;
    /**
     * Holds the last screen state seen. An intent with any other action leaves it unchanged, and
     * that old value is forwarded again.
     */
    private boolean screenOff;
    /**
     * Lives only as long as this receiver object. A newly created ScreenReceiver starts with it
     * false and may show the dialog again.
     */
    private boolean dontShowInThisSession = false;
    private Context context;

    /**
     * Kept in a field so the click listeners, which are created before the dialog exists, can
     * dismiss it later. They check for null because they are wired up before create().
     */
    AlertDialog alert = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            screenOff = true;
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            screenOff = false;
        }

        // The dialog appears only on screen-off, and only when the user has not ticked the
        // checkbox and this instance has not shown it yet.
        if (windowManager == null && !isDontShowAgainChecked() && screenOff && !dontShowInThisSession) {
            showPreventPopUp();
        }
        Log.e("FOOO", "screenOnonReceive : " + Boolean.toString(screenOff));
        // The state goes to the service on every broadcast, whether or not the dialog was shown.
        // Plain startService is used here at every API level.
        Intent serviceIntent = new Intent(context, MusicForegroundService.class);
        serviceIntent.putExtra("screen_state", screenOff);
        context.startService(serviceIntent);
    }

    private void showPreventPopUp() {
        Toast.makeText(context, "Can't play with screen off", Toast.LENGTH_LONG).show();
        View view = View.inflate(context.getApplicationContext(), R.layout.prevent_youtube_background, null);
        CheckBox checkBox = view.findViewById(R.id.checkBox);
        TextView ok = view.findViewById(R.id.ok_button);

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alert != null) {
                    alert.dismiss();
                }
            }
        });

        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Writes the checkbox state to the preference on every toggle, so unticking before
                // closing the dialog undoes the choice.
                if (compoundButton.isChecked()) {
                    setDoNotShowAgain(true);
                } else {
                    setDoNotShowAgain(false);
                }
            }
        });

        // Tapping anywhere on the dialog content also dismisses it, just like the OK button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (alert != null) {
                    alert.dismiss();
                }
            }
        });

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
        alertDialogBuilder.setView(view);
        alert = alertDialogBuilder.create();
        // The overlay window type depends on API level: TYPE_SYSTEM_ALERT below 26 and
        // TYPE_APPLICATION_OVERLAY from 26 on. Either way the dialog is shown from a receiver
        // context as a system-level window.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        } else {
            alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
        }
        alert.show();
        // Set after show, so later screen-off broadcasts to this instance skip the dialog even if
        // the box was left unticked.
        dontShowInThisSession = true;
    }

    private void setDoNotShowAgain(boolean doNotShowAgain) {
        // apply writes in the background. isDontShowAgainChecked reads the same file and
        // "dont_show" key, and defaults to false when the key is absent.
        SharedPreferences prefs = context.getSharedPreferences("background_alert_seen", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("dont_show", doNotShowAgain);
        editor.apply();
    }

    private boolean isDontShowAgainChecked() {
        SharedPreferences prefs = context.getSharedPreferences("background_alert_seen", Context.MODE_PRIVATE);
        return prefs.getBoolean("dont_show", false);
    }

}
