/*
 * Turns a tap on a notification action button into a command for MusicForegroundService. onReceive
 * reads the "action" extra and hands close, pause or resume to callService, which starts the
 * service with that value in the "operation" extra. It then closes the notification shade. The
 * context is stored in a field only so callService can build and start the intent.
 */
package com.jalmerel.ontop.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class ActionNotificationReceiver extends BroadcastReceiver {

    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        String action = intent.getStringExtra("action");
        // The broadcast must carry an "action" extra, or action is null and this call throws. An
        // unknown action starts no service, but the shade is still closed below.
        if (action.equals("close")) {
            callService("close");
        } else if (action.equals("pause")) {
            callService("pause");
        } else if (action.equals("resume")) {
            callService("resume");
        }
        //close the notification menu
        context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    private void callService(String operation) {
        Intent intent = new Intent(context, MusicForegroundService.class);
        intent.putExtra("operation", operation);
        // startForegroundService is only available from API level 26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
