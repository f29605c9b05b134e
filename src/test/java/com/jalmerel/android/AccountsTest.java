package com.jalmerel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.activity_fragment.MainActivity;
import com.jalmerel.android.activity_fragment.SignUpActivity;
import com.jalmerel.android.activity_fragment.SignUpActivityAnonymously;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.sybedex.core.utils.SharedPreferencesHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** Accounts (jobs 2-8): the user records, sign up, choose a user name, log in, reset password, skip, log out. */
public class AccountsTest extends AppTestBase {

    /** The activity on top; stopped when the next one opens, as Android does. */
    private ActivityController<? extends Activity> top;

    /** The check, tried as a new user would: jobs 3, 4, 5 and 8 in one go. */
    @Test
    public void newUserSignsUpLogsOutAndLogsInAgain() {
        SignUpActivity signUp = logOutFromSettings(open(MainActivity.class, startGuest()));

        signUpAs(signUp, "a@b.co", "secret1");
        chooseUserName(signUp, "maya_b");
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        String uid = FirebaseUtil.getCurrentUserId();
        assertEquals("maya_b", read("user_minimal_data/" + uid + "/userName"));

        signUp = logOutFromSettings(open(MainActivity.class, main));
        signUp.findViewById(R.id.go_to_login).performClick();
        fill(signUp, "a@b.co", "wrong1");
        signUp.findViewById(R.id.email_sign_in_button).performClick();
        idle();
        assertEquals("Authentication failed.", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());

        fill(signUp, "a@b.co", "secret1");
        signUp.findViewById(R.id.email_sign_in_button).performClick();
        idle();
        main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(uid, FirebaseUtil.getCurrentUserId());

        signUp = logOutFromSettings(open(MainActivity.class, main));
        signUpAs(signUp, "c@d.co", "secret2");
        chooseUserName(signUp, "maya_b");
        assertEquals("user name already exits", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
    }

    /** Job 2: a guest's records, stock picture, country codes, device data and cached name. */
    @Test
    public void guestSignInRegistersTheUserRecords() {
        ShadowBuild.setDevice("blueline");
        ShadowBuild.setModel("G013A");
        ShadowBuild.setManufacturer("Google");
        startGuest();
        String uid = FirebaseUtil.getCurrentUserId();
        Map<?, ?> user = (Map<?, ?>) read("users/" + uid);
        String name = (String) user.get("userName");
        assertTrue(name, name.matches("guest_\\d{1,7}"));
        assertEquals("none", ((Map<?, ?>) user.get("security_props")).get("deviceUUID"));
        Map<?, ?> minimal = (Map<?, ?>) read("user_minimal_data/" + uid);
        assertEquals(name, minimal.get("userName"));
        assertEquals(uid, minimal.get("userId"));
        String thumb = (String) ((Map<?, ?>) user.get("profile_images")).get("signedUrlThumb");
        assertTrue(thumb, thumb.matches("file:.*/profile_images/100[1-9]\\.png"));
        assertEquals(thumb, minimal.get("signedUrlThumb"));
        assertEquals("us", ((Map<?, ?>) user.get("country_codes")).get("home_country"));
        assertEquals("us", SharedPreferencesHelper.getHomeCountry(app()));
        Map<?, ?> device = (Map<?, ?>) ((Map<?, ?>) user.get("devices")).get("android");
        assertEquals(device.toString(), "Pixel 3", device.get("deviceName"));
        assertEquals(name, SharedPreferencesHelper.getCurrentUserName(app(), uid));
    }

    /** Job 3: the sign-up form's refusals and their messages. */
    @Test
    public void signUpFormRefusesBadInput() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("used@b.co", "secret1");
        FirebaseAuth.getInstance().signOut();
        SignUpActivity signUp = open(SignUpActivity.class, null);
        EditText email = signUp.findViewById(R.id.field_email);
        EditText password = signUp.findViewById(R.id.field_password);

        signUpAs(signUp, "", "secret1");
        assertEquals("Required.", String.valueOf(email.getError()));
        signUpAs(signUp, "a@b", "secret1");
        assertEquals("Invalid e-mail address", String.valueOf(email.getError()));
        signUpAs(signUp, "a@b.co", "abc");
        assertEquals("At least 6 characters", String.valueOf(password.getError()));
        assertEquals("The password is too weak.", ShadowToast.getTextOfLatestToast());
        signUpAs(signUp, "used@b.co", "secret1");
        assertEquals("This e-mail address is already registered.", ShadowToast.getTextOfLatestToast());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(signUp.findViewById(R.id.field_username));
        assertTrue(signUp.findViewById(R.id.email_create_account_button).isShown());
    }

    /** Job 3: with GET_ACCOUNTS granted, the form is filled with the device account's email. */
    @Test
    public void signUpFormOffersTheDeviceAccountEmail() {
        shadowOf(AccountManager.get(app())).addAccount(new Account("maya", "com.example"));
        shadowOf(AccountManager.get(app())).addAccount(new Account("maya.b@mail.co", "com.google"));
        shadowOf(app()).grantPermissions(Manifest.permission.GET_ACCOUNTS);
        SignUpActivity signUp = open(SignUpActivity.class, null);
        assertEquals("maya.b@mail.co", ((EditText) signUp.findViewById(R.id.field_email)).getText().toString());
    }

    /** Job 4: the user-name field's filters and lengths, the email prefix offered, names stored lower-cased. */
    @Test
    public void userNameScreenFiltersInputAndKeepsNamesUnique() {
        SignUpActivity signUp = open(SignUpActivity.class, null);
        signUpAs(signUp, "maya.b@x.co", "secret1");
        EditText field = signUp.findViewById(R.id.field_username);
        assertEquals("maya.b", field.getText().toString());

        field.setText("");
        type(field, "9_maya b.c_");
        assertEquals("mayab.c", field.getText().toString());
        assertEquals("Only 1 '.' or '_' allowed", String.valueOf(field.getError()));
        type(field, "d0123456789012");
        assertEquals("mayab.cd0123456789", field.getText().toString());

        field.setText("abcd");
        assertFalse(signUp.findViewById(R.id.select_user_name_next).isEnabled());
        signUp.findViewById(R.id.select_user_name_next).performClick();
        assertEquals("minimum 5 digits required", String.valueOf(field.getError()));

        chooseUserName(signUp, "Maya_B");
        assertNotNull(nextStartedActivity());
        assertEquals("maya_b", read("users/" + FirebaseUtil.getCurrentUserId() + "/userName"));

        FirebaseAuth.getInstance().signOut();
        signUp = open(SignUpActivity.class, null);
        signUpAs(signUp, "c@d.co", "secret2");
        chooseUserName(signUp, "maya_b");
        assertEquals("user name already exits", ShadowToast.getTextOfLatestToast());
        assertNull(nextStartedActivity());
    }

    /** Job 5: log in routes by the name stored in the database when none is cached, or to the user-name screen. */
    @Test
    public void logInRoutesAReturningUser() {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        auth.createUserWithEmailAndPassword("named@b.co", "secret1");
        String namedUid = auth.getCurrentUser().getUid();
        FirebaseUtil.getUsersRef().child(namedUid).child("userName").setValue("maya_b");
        auth.createUserWithEmailAndPassword("nameless@b.co", "secret1");
        auth.signOut();

        SignUpActivity signUp = open(SignUpActivity.class, null);
        logIn(signUp, "named@b.co");
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("maya_b", SharedPreferencesHelper.getCurrentUserName(app(), namedUid));

        auth.signOut();
        signUp = open(SignUpActivity.class, null);
        logIn(signUp, "nameless@b.co");
        assertNull(nextStartedActivity());
        assertTrue(signUp.findViewById(R.id.field_username).isShown());
    }

    /** Job 4 from the launch: a signed-in user with no name yet picks one on SignUpActivityAnonymously's screen. */
    @Test
    public void launchAsAUserWithoutANameAsksForOne() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("a@b.co", "secret1");
        SignUpActivityAnonymously launch = open(SignUpActivityAnonymously.class, null);
        EditText field = launch.findViewById(R.id.field_username);
        field.setText("Maya_B");
        launch.findViewById(R.id.select_user_name_next).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals("maya_b", read("user_minimal_data/" + FirebaseUtil.getCurrentUserId() + "/userName"));
    }

    /** Job 6: forgot password sends the reset email, or says why it can't. */
    @Test
    public void forgotPasswordSendsTheResetEmail() {
        FirebaseAuth.getInstance().createUserWithEmailAndPassword("a@b.co", "secret1");
        FirebaseAuth.getInstance().signOut();
        SignUpActivity signUp = open(SignUpActivity.class, null);
        signUp.findViewById(R.id.go_to_login).performClick();

        fill(signUp, "a@b.co", "");
        signUp.findViewById(R.id.forgot_password).performClick();
        idle();
        assertEquals("Password reset email was sent to your email address", ShadowToast.getTextOfLatestToast());
        fill(signUp, "nobody@b.co", "");
        signUp.findViewById(R.id.forgot_password).performClick();
        idle();
        assertEquals("Password reset email can't be send to your email address", ShadowToast.getTextOfLatestToast());
        fill(signUp, "", "");
        signUp.findViewById(R.id.forgot_password).performClick();
        assertEquals("Email is not valid for reset password", ShadowToast.getTextOfLatestToast());
    }

    /** Job 7: skip on the sign-up form signs in as a guest and opens Main. */
    @Test
    public void skipSignsInAsAGuest() {
        SignUpActivity signUp = open(SignUpActivity.class, null);
        signUp.findViewById(R.id.skip_registration).performClick();
        idle();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertTrue(FirebaseAuth.getInstance().getCurrentUser().isAnonymous());
        String name = (String) read("user_minimal_data/" + FirebaseUtil.getCurrentUserId() + "/userName");
        assertTrue(name, name.startsWith("guest_"));
    }

    /** Job 8: Settings' log out asks first; Cancel keeps the user, Log Out signs out and clears the friends data. */
    @Test
    public void logOutAsksFirstAndClearsTheFriendsData() {
        MainActivity main = open(MainActivity.class, startGuest());
        String uid = FirebaseUtil.getCurrentUserId();
        SharedPreferencesHelper.saveFriendUserName(app(), "friend1", "noa_k");
        openSettings(main);
        assertTrue(visibleTexts(main).contains("Settings"));
        main.findViewById(R.id.log_out).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(uid, FirebaseUtil.getCurrentUserId());
        assertNull(nextStartedActivity());

        logOutFromSettings(main);
        assertTrue(app().getSharedPreferences(SharedPreferencesHelper.FRIENDS_DATA_PREFS, Context.MODE_PRIVATE).getAll().isEmpty());
    }

    /** A guest who launches the app again, or comes back to the sign-up screen, keeps the name and record. */
    @Test
    public void aReturningGuestKeepsTheRecord() {
        startGuest();
        String uid = FirebaseUtil.getCurrentUserId();
        String name = (String) read("users/" + uid + "/userName");
        top.pause().stop();
        top = Robolectric.buildActivity(SignUpActivityAnonymously.class).setup();
        idle();
        assertEquals(MainActivity.class.getName(), nextStartedActivity().getComponent().getClassName());
        assertEquals(name, read("users/" + uid + "/userName"));

        top.pause().stop();
        FirebaseAuth.getInstance().signOut();
        ActivityController<SignUpActivity> signUp = Robolectric.buildActivity(SignUpActivity.class).setup();
        signUp.get().findViewById(R.id.skip_registration).performClick();
        idle();
        uid = FirebaseUtil.getCurrentUserId();
        name = (String) read("users/" + uid + "/userName");
        signUp.pause().stop().restart().start().resume();
        idle();
        assertEquals(name, read("users/" + uid + "/userName"));
    }

    /** A guest whose records the database refuses is told so, on either sign-in screen. */
    @Test
    public void aRefusedGuestRecordIsReported() {
        FirebaseDatabase.denyWritesForTests("users");
        ActivityController<SignUpActivityAnonymously> launch = Robolectric.buildActivity(SignUpActivityAnonymously.class).setup();
        idle();
        assertEquals("Couldn't save user data: Permission denied", ShadowToast.getTextOfLatestToast());
        launch.pause().stop();

        FirebaseAuth.getInstance().signOut();
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        signUp.findViewById(R.id.skip_registration).performClick();
        idle();
        assertEquals("Couldn't save user data: Permission denied", ShadowToast.getTextOfLatestToast());
        assertTrue(signUp.findViewById(R.id.email_create_account_button).isShown());
    }

    /** Signs in as a guest through SignUpActivityAnonymously: the MainActivity intent it starts. */
    private Intent startGuest() {
        top = Robolectric.buildActivity(SignUpActivityAnonymously.class).setup();
        idle();
        Intent main = nextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        return main;
    }

    private <A extends Activity> A open(Class<A> activity, Intent intent) {
        if (top != null) {
            top.pause().stop();
        }
        ActivityController<A> controller = Robolectric.buildActivity(activity, intent).setup();
        top = controller;
        idle();
        return controller.get();
    }

    private static void openSettings(MainActivity main) {
        main.findViewById(R.id.go_to_my_profile_wrapper).performClick();
        idle();
        main.findViewById(R.id.go_to_settings).performClick();
        idle();
    }

    /** Discover's profile button, the own profile's settings button, Log out, confirm: the SignUpActivity it opens. */
    private SignUpActivity logOutFromSettings(MainActivity main) {
        if (main.findViewById(R.id.log_out) == null) {
            openSettings(main);
        }
        main.findViewById(R.id.log_out).performClick();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Log out ?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        Intent intent = nextStartedActivity();
        assertEquals(SignUpActivity.class.getName(), intent.getComponent().getClassName());
        return open(SignUpActivity.class, intent);
    }

    private static void signUpAs(SignUpActivity signUp, String email, String password) {
        fill(signUp, email, password);
        signUp.findViewById(R.id.email_create_account_button).performClick();
        idle();
    }

    private static void logIn(SignUpActivity signUp, String email) {
        signUp.findViewById(R.id.go_to_login).performClick();
        fill(signUp, email, "secret1");
        signUp.findViewById(R.id.email_sign_in_button).performClick();
        idle();
    }

    private static void chooseUserName(SignUpActivity signUp, String name) {
        EditText field = signUp.findViewById(R.id.field_username);
        assertNotNull("the user-name screen is shown", field);
        field.setText(name);
        signUp.findViewById(R.id.select_user_name_next).performClick();
        idle();
    }

    private static void type(EditText field, String keys) {
        for (char c : keys.toCharArray()) {
            field.getText().append(c);
        }
    }

    private static void fill(Activity activity, String email, String password) {
        ((EditText) activity.findViewById(R.id.field_email)).setText(email);
        ((EditText) activity.findViewById(R.id.field_password)).setText(password);
    }
}
