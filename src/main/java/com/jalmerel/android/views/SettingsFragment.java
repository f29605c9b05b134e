/*
 * Shows the settings screen, which has a back button in its header and a log-out entry. Confirming
 * log-out in a non-cancelable dialog signs the user out of Firebase, clears stored preferences and
 * starts the sign-up activity in a new, cleared task. The host activity is cast to
 * FragmentsMessaging on attach and to MainActivity for back navigation, so it must be both. The
 * fragment's arguments must carry a "CUID" string, which onCreate reads.
 */
package com.jalmerel.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.jalmerel.android.R;
import com.jalmerel.android.activity_fragment.BaseSunnyFragment;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.SignUpActivity;
import com.sybedex.core.api.Models.FragmentsMessaging;
import com.sybedex.core.utils.SharedPreferencesHelper;

public class SettingsFragment extends BaseSunnyFragment {

    /**
     * Read from the "CUID" argument in onCreate.
     */
    String CUID;

    Context context;

    FragmentsMessaging fragmentsMessaging;

    View settingsLayout;

    /**
     * Only stored and returned through the setter and getter below.
     */
    int containerViewId;

    public void setContainerViewId(int containerViewId) {
        this.containerViewId = containerViewId;
    }

    public int getContainerViewId(){
        return containerViewId;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentsMessaging, or this cast throws
        // ClassCastException when the fragment attaches.
        fragmentsMessaging = (FragmentsMessaging) getActivity();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with an arguments bundle, because getArguments() returns
        // null otherwise and this line then throws.
        CUID = getArguments().getString("CUID");
        // Cached here because openDialog uses it to build the dialog and the sign-up intent.
        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.settings_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        settingsLayout = view;
        // The reusable header inside the layout is made visible and then given a back action and a
        // title.
        View topSection = settingsLayout.findViewById(R.id.back_from_section_top);
        topSection.setVisibility(View.VISIBLE);
        ImageView backFromSettings = topSection
                .findViewById(R.id.back_from_section);
        // The click casts the host to MainActivity, so this fragment works only inside that
        // activity.
        backFromSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)fragmentsMessaging).onBackPressed();
            }
        });
        TextView sectionName = topSection.findViewById(R.id.section_name);
        sectionName.setText("Settings");
        settingsLayout.findViewById(R.id.log_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDialog();
            }
        });
        // Returning true consumes every touch on the settings layout, so touches do not reach
        // views lying beneath it.
        settingsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
    }

    public void openDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With cancelable off, a back press or a tap outside does not dismiss the dialog, so the
        // user must choose one of the two buttons.
        builder.setCancelable(false);
        builder.setMessage("Log out ?");
        builder.setPositiveButton("Log Out", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Sign-out and clearing stored preferences run before the sign-up screen opens, so
                // it starts with no session or cached user data. It opens in a cleared task, so
                // back cannot return to the signed-in screens.
                FirebaseAuth.getInstance().signOut();
                SharedPreferencesHelper.clearAll(context);
                Intent intent =
                        new Intent(context, SignUpActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        });
        builder.setNegativeButton("Cancel ", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only dismisses the dialog, and nothing is signed out or cleared.
                dialog.cancel();
            }
        });


        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
