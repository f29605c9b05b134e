/*
 * Shows the launcher icon stretched over a splash layout and fades it in from a background thread
 * that wakes every 100 ms, then opens the anonymous sign-up screen and finishes itself. The
 * counter waited is shared between that thread, which advances it, and the UI-thread runnables,
 * which turn it into the image alpha. A separate path asks for the overlay permission, and its
 * result callback either closes the whole task on denial or opens the regular sign-up screen.
 */
package com.jalmerel.android.tmp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.SignUpActivity;
import com.jalmerel.android.activity_fragment.SignUpActivityAnonymously;
import com.sybedex.core.utils.SharedPreferencesHelper;

public class SplashActivity extends AppCompatActivity {
    private static String TAG = SplashActivity.class.getSimpleName();
    public static final int REQUEST_CODE = 101;

    /**
     * Request code 101, which onRequestPermissionsResult matches to recognise the overlay request.
     */
    int SUNNY_APP_PERMISSIONS_REQUEST = REQUEST_CODE;
    String overlayPermission = Manifest.permission.SYSTEM_ALERT_WINDOW;

    Thread splashThread;
    ImageView imageView;
    /**
     * Milliseconds elapsed, written by the splash thread and read by the alpha runnables on the UI
     * thread.
     */
    int waited = 0;
    //splash time
    float finishSplash = 1200;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loadAnimatedScreen();
        context = getApplicationContext();
        SharedPreferencesHelper.isFirstLogin(context);
    }

    /**
     * Check for overlay permissions
     */
    private void checkOverlayPermissions() {
        // When the permission is not granted, this swaps in the chat layout and asks for it, and
        // the answer comes back through onRequestPermissionsResult with code 101. When it is
        // granted, it goes straight to the splash.
        if (ContextCompat.checkSelfPermission(this,
                overlayPermission) != PackageManager.PERMISSION_GRANTED) {
            setContentView(R.layout.chat_view);
            ActivityCompat.requestPermissions(this,
                    new String[]{overlayPermission},
                    SUNNY_APP_PERMISSIONS_REQUEST);
        } else {
            loadAnimatedScreen();
        }
    }

    private void loadSignUPActivity() {
        Intent intent = new Intent(this, SignUpActivityAnonymously.class);
        startActivity(intent);
        finish();
    }


    private void loadAnimatedScreen() {
        setContentView(R.layout.activicy_splashscreen);
        imageView = findViewById(R.id.splash);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawable = getResources().getDrawable(R.mipmap.ic_launcher);
        imageView.setImageDrawable(drawable);
        splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    // With steps of 100 against a limit of 1200 the loop runs 12 times, and alpha
                    // goes 100/1200 ≈ 0.083, then 200/1200 ≈ 0.167, up to 1200/1200 = 1.0. The
                    // float limit makes the division floating point even though the counter is an
                    // int.
                    while (waited < finishSplash) {
                        sleep(100);
                        waited += 100;
                        // View changes must run on the UI thread, so each tick posts the alpha
                        // update there.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                imageView.setAlpha(waited / finishSplash);
                            }
                        });
                    }
                    loadSignUPActivity();
                } catch (InterruptedException e) {
                    // do nothing
                }
            }
        };
        splashThread.start();
    }

    /**
     * Handle permission result
     *
     * @param request the permission request id
     * @param permissions the requested permissions
     * @param result the grant results
     */
    @Override
    public void onRequestPermissionsResult(int request, String[] permissions, int[] result) {
        Log.d(TAG, "onRequestPermissionsResult with permission length :" + permissions.length
                + " and requestCode " + request);
        // permissions and result are parallel arrays. Only a denied overlay entry under code 101
        // closes the task; any other code or outcome falls through to sign-up.
        if (request == SUNNY_APP_PERMISSIONS_REQUEST) {
            for (int counter = 0; counter < permissions.length; counter++) {
                if (permissions[counter].equals(overlayPermission)) {
                    if (result[counter] != PackageManager.PERMISSION_GRANTED) {
                        finishAffinity();
                        return;
                    }
                }
            }
        }
        Intent intent = new Intent(this, SignUpActivity.class);
        startActivity(intent);
        finish();
    }
}
