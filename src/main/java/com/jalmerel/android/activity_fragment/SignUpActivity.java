/*
 * Runs first-run authentication. One activity swaps between a sign-up layout, a login layout and a
 * user-name picker by calling setContentView, and the view fields are rebound on each swap.
 * Sign-up, login and the skip button start Firebase Auth calls and report their failures; routing
 * is left to the auth state listener built in onCreate, which opens MainActivity for users whose
 * user name is known and otherwise shows the picker. Choosing a name checks the users tree for a
 * duplicate, writes the user records, picks a profile image, stores country codes and the cached
 * name, then starts MainActivity, and the firstLogin flag keeps the listener from routing again
 * afterwards.
 */
package com.jalmerel.android.activity_fragment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseNetworkException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthWeakPasswordException;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.ProviderQueryResult;
import com.google.firebase.auth.UserProfileChangeRequest;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.jalmerel.android.R;
import com.jalmerel.android.api.firebase.FirebaseCommonCalls;
import com.jalmerel.android.api.firebase.FirebaseUtil;
import com.jalmerel.android.views.FirebaseAnaliticsUtils;
import com.jaredrummler.android.device.DeviceName;
import com.sybedex.core.api.Models.User;
import com.sybedex.core.utils.SharedPreferencesHelper;
import com.sybedex.core.utils.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class SignUpActivity extends Activity implements View.OnClickListener{

    private static final String TAG = "SignUpActivity";
    /**
     * Holds this activity so anonymous listeners and callbacks can use it as a Context, and as the
     * Activity that ActivityCompat.requestPermissions needs.
     */
    public Activity context;
    private EditText mEmailField;
    private EditText mPasswordField;
    String emailPrefix;
    private TextView goToSignUp;
    private Button goToLogin;
    private ProgressBar loadingSelectUserName;
    private ProgressBar loadingSignUp;
    /**
     * Request code passed with the GET_ACCOUNTS request in openDialogGetAccountsPermissions;
     * onRequestPermissionsResult ignores results that carry any other code.
     */
    int SUNNY_APP_PERMISSIONS_REQUEST = 101;
    String permission_get_accounts = Manifest.permission.GET_ACCOUNTS;
    private Button selectUserNameButton;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private TextView skip;
    private String profileImageUriBase;
    private EditText mUserNameField;
    /**
     * Set to true just before MainActivity is started after a new user name is saved; while true,
     * the non-anonymous branch of the auth listener does nothing, so the activity is not opened a
     * second time.
     */
    boolean firstLogin = false;
    private Button signUpButton;
    boolean selectUserNameState = false;
    /**
     * Bucket name read from string resources in onCreate and used to build profileImageUriBase.
     */
    private String STORAGE_BUCKET;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else reads it: the resource lookup just below and the
        // permission check in loadSignUp both go through this field.
        context = this;
        STORAGE_BUCKET = context.getString(R.string.google_storage_bucket);
        profileImageUriBase = "gs://" + STORAGE_BUCKET + "/resources/profile_pictures/sunny%s.png";
        loadSignUp();
        mAuth = FirebaseAuth.getInstance();

        // Clears the cached friends list on every creation of this screen, so nothing cached for
        // an earlier session carries over.
        SharedPreferencesHelper.clearFriendsList(context);

        // Built here but only attached in onStart and detached in onStop, so routing happens only
        // while the activity is visible. Firebase calls an AuthStateListener when it is registered
        // as well as on sign-in changes, so an already signed-in user is routed as soon as the
        // activity starts.
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                if (user != null && user.isAnonymous() && SharedPreferencesHelper.getCurrentUserName(context, user.getUid()) == null) {
                    // Seeded with the current time; nextInt(9999999) yields 0 to 9999998, so a
                    // guest name looks like "guest_4821907".
                    Random r = new Random(System.currentTimeMillis());
                    int number = r.nextInt(9999999);
                    String guestName = "guest_" + Integer.toString(number);

                    // Anonymous users skip the user-name screen entirely; their profile and
                    // database records are written straight away with the generated guest name,
                    // once: a guest with a cached name is routed below like any signed-in user.
                    setProfileValues(user, guestName );

                }else if(user != null && firstLogin == false){
                    // The cached name is stored per user id, so a name cached for another account
                    // on this device does not count here.
                    String currentUserName = SharedPreferencesHelper.getCurrentUserName(context,FirebaseUtil.getCurrentUserId());
                    if(currentUserName != null){
                        Intent i = new Intent(context, MainActivity.class);
                        startActivity(i);
                        // Refreshes the stored country codes on each routed sign-in that already
                        // has a cached name.
                        FirebaseCommonCalls.updateUserCountryCodes(buildCountryCodeUserData(context));
                    }else{
                        // No cached name: the userName child of this user's record decides the
                        // route. A stored name is cached and the user goes on; no name means a
                        // fresh account, so the picker is shown.
                        FirebaseUtil.getUsersRef().child(FirebaseUtil.getCurrentUserId()).child("userName").addListenerForSingleValueEvent(
                                new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if(dataSnapshot.exists()){
                                    SharedPreferencesHelper.saveCurrentUserName(context,FirebaseUtil.getCurrentUserId(),(String) dataSnapshot.getValue());
                                    Intent i = new Intent(context, MainActivity.class);
                                    startActivity(i);
                                }else{
                                    loadSelectUserNameView();
                                }
                            }

                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }
        };
    }

    /**
     * Inflates the sign-up layout and binds its views; it is called from onCreate, and the login
     * layout replaces it when the login link is tapped.
     */
    private void loadSignUp() {
        setContentView(R.layout.sign_up);

        // Views
        mEmailField = findViewById(R.id.field_email);
        mPasswordField = findViewById(R.id.field_password);
        loadingSignUp = findViewById(R.id.loading_signup);
        // Buttons
        signUpButton = findViewById(R.id.email_create_account_button);

        // The sign-up button is handled by this activity's onClick, which dispatches on the view
        // id.
        signUpButton.setOnClickListener(this);

        // clicklisteners
        goToLogin = findViewById(R.id.go_to_login);
        // ORs the underline bit into the existing paint flags so the other flags are kept.
        goToLogin.setPaintFlags(goToLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        goToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadLoginPage();
            }
        });

        skip = findViewById(R.id.skip_registration);

        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Logs the skip before the sign-in is attempted, so it is recorded whether or not
                // the sign-in succeeds.
                FirebaseAnaliticsUtils.skipSignUp(context,true);
                setLoadingCreateAccount();
                // Only failure is handled here; on success the auth listener sees an anonymous
                // user without a cached name and saves a guest profile.
                mAuth.signInAnonymously().addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        unsetLoadingCreateAccount();
                    }
                });
            }
        });
        // User data

        if (ContextCompat.checkSelfPermission(
                context,Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {
            try {
                String accEmail = tryToLoadDefaultEmail();
                if(accEmail != null){
                    mEmailField.setText(accEmail, TextView.BufferType.EDITABLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            }
        }
    }

    /**
     * Answers the request made in openDialogGetAccountsPermissions. permissions and grantResults
     * are parallel arrays, so the same index is read in both.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult with permission length :" + permissions.length + " and requestCode " + requestCode);
        // Check for GET_ACCOUNTS permission
        if (requestCode == SUNNY_APP_PERMISSIONS_REQUEST) {

            for (int index = 0; index < permissions.length; index++) {
                // The first GET_ACCOUNTS entry that was granted prefills the email field and ends
                // the scan; a denied grant leaves the field untouched.
                if (permissions[index].equals(permission_get_accounts) && grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    String accEmail = tryToLoadDefaultEmail();
                    if(accEmail != null){
                        mEmailField.setText(accEmail, TextView.BufferType.EDITABLE);
                    }
                    return;
                }
            }
        }
    }



    /**
     * Swaps in the login layout and rebinds the email and password fields to its views, so
     * validateForm, signIn and the reset-password branch read the login screen's inputs from then
     * on.
     */
    private void loadLoginPage() {
        setContentView(R.layout.login);

        // Views
        mEmailField = findViewById(R.id.field_email);
        mPasswordField = findViewById(R.id.field_password);

        // Buttons
        findViewById(R.id.email_sign_in_button).setOnClickListener(this);

        // The forgot-password link goes through onClick as well, which checks the email field
        // before sending a reset email.
        findViewById(R.id.forgot_password).setOnClickListener(this);


    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onStop so that exactly one registration is active while the
        // activity is started.
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }

    }

    /**
     * Hides the sign-up button while a request is in flight, which keeps it from being tapped
     * twice; unsetLoadingCreateAccount restores it on each failure path.
     */
    private void setLoadingCreateAccount() {
        signUpButton.setVisibility(View.INVISIBLE);
        loadingSignUp.setVisibility(View.VISIBLE);
    }

    private void unsetLoadingCreateAccount() {
        signUpButton.setVisibility(View.VISIBLE);
        loadingSignUp.setVisibility(View.INVISIBLE);
    }

    /**
     * Validates the form, then asks Firebase which sign-in providers exist for the email. A
     * non-empty list means the address is taken and only a toast is shown; an empty list leads on
     * to account creation. On success nothing more happens here: the auth listener finds no stored
     * user name and shows the picker.
     */
    private void createAccount(String email, String password) {
        Log.d(TAG, "createAccount:" + email);

        setLoadingCreateAccount();
        // validateForm also fills emailPrefix, which the picker later offers as the default user
        // name.
        if (!validateForm()) {
            unsetLoadingCreateAccount();
            return;
        }
         mAuth.fetchProvidersForEmail(email)
                .addOnCompleteListener(new OnCompleteListener<ProviderQueryResult>() {
                    @Override
                    public void onComplete(@NonNull Task<ProviderQueryResult> task) {
                        Integer countProviders = null;
                        try {
                             // The provider lookup is read inside try because getResult throws
                             // when the task failed.
                             countProviders = task.getResult().getProviders().size();
                        } catch (Exception e) {
                            // Failures are told apart by the exception message text. An
                            // invalid-credentials failure stops the flow, with a field error when
                            // the address is badly formatted; any other failure is treated as zero
                            // providers and account creation is still attempted.
                            if(e.getMessage().contains("FirebaseAuthInvalidCredentialsException")){
                                unsetLoadingCreateAccount();
                                if(e.getMessage().contains("The email address is badly formatted")){
                                    mEmailField.setError(context.getResources().getText(R.string.invalid_email_address));
                                    unsetLoadingCreateAccount();
                                }
                                return;
                            }
                            countProviders = 0;
                        }
                        if(countProviders > 0){
                            unsetLoadingCreateAccount();
                            int duration = Toast.LENGTH_LONG;
                            CharSequence text = getString(R.string.email_exist);
                            Toast toast = Toast.makeText(SignUpActivity.this, text, duration);
                            toast.show();
                        }else{
                            mAuth.createUserWithEmailAndPassword(email, password)
                                    .addOnCompleteListener(context, new OnCompleteListener<AuthResult>() {
                                        @Override
                                        public void onComplete(@NonNull Task<AuthResult> task) {

                                            Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());

                                            // If sign in fails, display a message to the user. If sign in succeeds
                                            // the auth state listener will be notified and logic to handle the
                                            // signed in user can be handled in the listener.
                                            if (!task.isSuccessful()) {
                                                unsetLoadingCreateAccount();
                                                Exception taskException = task.getException();

                                                // A weak-password rejection is shown twice: as an
                                                // error on the password field and as a long toast.
                                                if (taskException instanceof FirebaseAuthWeakPasswordException) {

                                                    mPasswordField.setError(context.getResources().getText(R.string.min_6_char));
                                                    int duration = Toast.LENGTH_LONG;
                                                    CharSequence text = getString(R.string.weak_password);
                                                    Toast toast = Toast.makeText(SignUpActivity.this, text, duration);
                                                    toast.show();

                                                } else if (taskException instanceof FirebaseNetworkException) {
                                                    int duration = Toast.LENGTH_LONG;
                                                    CharSequence text = getString(R.string.network_error);
                                                    Toast toast = Toast.makeText(SignUpActivity.this, text, duration);
                                                    toast.show();
                                                } else if(taskException.getMessage().contains("FirebaseAuthInvalidCredentialsException")){
                                                    unsetLoadingCreateAccount();
                                                    if(taskException.getMessage().contains("The email address is badly formatted")){
                                                        mEmailField.setError("Not Valid email adrress");
                                                    }
                                                    return;
                                                }else{
                                                    int duration = Toast.LENGTH_LONG;
                                                    CharSequence text = getString(R.string.auth_failed);
                                                    Toast toast = Toast.makeText(SignUpActivity.this, text, duration);
                                                    toast.show();

                                                }
                                            }
                                        }
                                    });
                        }

                    }
                });
    }

    /**
     * Shows the user-name picker. Its input filters shape what can be typed, a text watcher
     * enables the button from 5 characters, and the button checks that the lowercased name is
     * unused before saving the profile.
     */
    private void loadSelectUserNameView() {
        // Hides the keyboard that was open for the sign-up form before the layout is replaced.
        Utils.hideSoftKeyboard(context);
        setContentView(R.layout.select_user_name);

        // Views
        selectUserNameButton = findViewById(R.id.select_user_name_next);
        loadingSelectUserName = findViewById(R.id.loading_select_username);
        mUserNameField = findViewById(R.id.field_username);

        // filter to restrict spaces
        InputFilter filter = new InputFilter() {
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // Looks only at the first inserted character. A '.' or '_' is dropped when the current
        // text already contains either one, so "john.d" followed by "_" stays "john.d" and the
        // field shows an error.
        InputFilter onlyOneDot = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                if (source.length() == 0)
                    return null;
                if (source.charAt(0) == '.' || source.charAt(0) == '_') {
                    Character c;
                    int count = 0;
                    for (int n = 0; n < dest.length(); n++) {
                        c = dest.charAt(n);
                        if (c == '.' || c == '_')
                            count++;

                    }
                    if (count >= 1) {
                        mUserNameField.setError("Only 1 '.' or '_' allowed");
                        return "";

                    }
                    return null;
                }
                return null;
            }
        };

        // Rejects an insertion whose first character is a digit, '_' or '.' when it lands at
        // position 0, 1 or 2. Typing "7" after "ab" (dstart 2) is dropped, while typing it after
        // "abc" (dstart 3) is kept.
        InputFilter notDotAsFirstChar = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!source.toString().isEmpty() && source != null && dstart < 3 && source != null
                        && "1234567890_.".contains("" + source.charAt(0)))
                    return "";
                return null;
            }
        };

        // Filters run in array order and each gets the previous one's output; the length filter
        // caps the name at 18 characters, matching the click handler's upper bound.
        mUserNameField.setFilters(new InputFilter[]{onlyOneDot, filter, new InputFilter.LengthFilter(18), notDotAsFirstChar});

        mUserNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shrinks the text from 23 to 18 once the name reaches 12 characters, so long
                // names fit in the field.
                if(s.length() >= 12){
                    mUserNameField.setTextSize(18);
                }else{
                    mUserNameField.setTextSize(23);
                }
                // Keeps the button enabled only from 5 characters, the same minimum the click
                // handler checks.
                if(s.length() >= 5)
                    selectUserNameButton.setEnabled(true);
                else
                    selectUserNameButton.setEnabled(false);
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });

        mUserNameField.requestFocus();

        // Prefills the email prefix when it has 1 to 17 characters; otherwise the field starts
        // empty with the button disabled, and the text watcher enables it from 5 characters.
        if(isEmailPrefixFine(emailPrefix)){
            mUserNameField.setText(emailPrefix, TextView.BufferType.EDITABLE);
            selectUserNameButton.setEnabled(true);
        }else{
            selectUserNameButton.setEnabled(false);
        }

        selectUserNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The length is checked again on click, because the button's enabled state is set
                // by the prefill and the text watcher rather than read from the field at click
                // time.
                if(mUserNameField.getText().toString().length() < 5){
                    mUserNameField.setError("minimum 5 digits required");
                    return;
                }
                if(mUserNameField.getText().toString().length() > 18){
                    mUserNameField.setError("maximum 18 digits for username");
                    return;
                }

                // The spinner replaces the button for the whole database round trip; only the
                // duplicate-name branch puts the button back, and a failed save restores it in
                // userCreation.
                loadingSelectUserName.setVisibility(View.VISIBLE);
                selectUserNameButton.setVisibility(View.INVISIBLE);
                // Uniqueness is checked by querying users whose userName equals the lowercased
                // input; the name is saved lowercased too (setProfileValues), so the two agree.
                FirebaseUtil.getUsersRef().orderByChild("userName").equalTo(mUserNameField.getText().toString().toLowerCase()).addListenerForSingleValueEvent(
                        new ValueEventListener() {
                            @Override
                            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                                if(dataSnapshot.exists()){
                                    loadingSelectUserName.setVisibility(View.INVISIBLE);
                                    selectUserNameButton.setVisibility(View.VISIBLE);
                                    Log.e(TAG,"user name already exits");
                                    Toast.makeText(context,"user name already exits",Toast.LENGTH_SHORT).show();
                                }else{
                                    // A free name goes to the one-argument overload, which reads
                                    // the field again and lowercases it.
                                    setProfileValues(FirebaseAuth.getInstance().getCurrentUser());
                                }
                            }
                            @Override
                            public void onCancelled(@NonNull DatabaseError databaseError) {
                            }
                        }
                    );
            }
        });


    }

    /**
     * Accepts a non-null prefix of 1 to 17 characters: "john.doe" passes, while an 18-character
     * prefix fails.
     */
    private boolean isEmailPrefixFine(String str){
        if(str == null || str.isEmpty()){
            return false;
        }else if(str.length() > 17){
            return false;
        }else
            return true;
    }

    /**
     * Reads the picker field and lowercases it, so a name typed as "John.Doe" is saved as
     * "john.doe", matching the form the uniqueness query used.
     */
    private void setProfileValues(FirebaseUser user){
        setProfileValues(user,mUserNameField.getText().toString().toLowerCase());
    }

    /**
     * Builds the full user record and the minimal record from one name, then hands both to
     * userCreation. The guest path calls this overload directly with a generated name, and the
     * picker calls it through the one-argument overload.
     */
    private void setProfileValues(FirebaseUser user,String userName){
        User userModel = new User();
        userModel.setUserName(userName);

        try {
            UserProfileChangeRequest profileUpdates = new UserProfileChangeRequest.Builder()
                    .setDisplayName(userName)
                    .build();
            // The Firebase display name is updated without waiting for the result; the database
            // write below does not depend on it.
            user.updateProfile(profileUpdates);

            // Device identifiers go into the record's security properties: a fixed "none" device
            // UUID, the installation id from Utils.id and the platform ANDROID_ID. An exception
            // while building them is printed, and the user record is then saved without them.
            User.Security_props security_props = new User.Security_props();
            security_props.setDeviceUUID("none");
            security_props.setInstallationUUID(Utils.id(context));
            String android_id = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);

            security_props.setAndroid_id(android_id);
            userModel.setSecurity_props(security_props);
        }catch (Exception e){
            e.printStackTrace();
        }

        User.UserMinimalData userMinimalData = new User.UserMinimalData();
        userMinimalData.setUserName(userName);
        // The thumbnail starts as an empty string, and the minimal record carries the uid next to
        // the name.
        userMinimalData.setSignedUrlThumb("");
        userMinimalData.setUserId(user.getUid());

        userCreation(user, userModel, userMinimalData,userName);
    }

    /**
     * Picks one of the profile images indexed 1001 to 1009 at random (nextInt(9) gives 0 to 8) and
     * queries for it by that index as a string. The first match is passed to
     * FirebaseCommonCalls.setProfileImage together with the callback that completes sign-up.
     */
    private void setUpProfileImage(FirebaseCommonCalls.setProfileImageCallBack setProfileImageCallBack) {
        int profilePictureIndex = 1001 + new Random().nextInt(9);
        Query query = FirebaseUtil.getProfileImagesRef().orderByChild("index")
                .equalTo(Integer.toString(profilePictureIndex)).limitToFirst(1);
        query.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                HashMap profileImageItem = (HashMap) dataSnapshot.getValue();

                FirebaseCommonCalls.setProfileImage(SignUpActivity.this.context,  profileImageItem,setProfileImageCallBack);


            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Writes the full user record and the minimal record in one updateChildren call; Firebase
     * applies a multi-path update as a single write, so both records are stored or neither is.
     * Jackson converts each model to a Map before it is written.
     */
    private void userCreation(final FirebaseUser firebaseUser,
                              User user,final User.UserMinimalData userMinimalData,final String newUserName) {

        DatabaseReference databaseReference = FirebaseUtil.getBaseRef();

        Map childUpdates = new HashMap();
        childUpdates.put(FirebaseUtil.getUserPathById(firebaseUser.getUid()), new ObjectMapper().convertValue(user, Map.class));
        childUpdates.put(FirebaseUtil.getUserMinimalPathById(firebaseUser.getUid()), new ObjectMapper().convertValue(userMinimalData, Map.class));

        databaseReference.updateChildren(childUpdates, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                if (databaseError != null) {
                    // A failed write is reported to the backend and the user-name button is
                    // restored, so the user can retry; a guest (skip) never saw that screen, and
                    // gets the sign-up form back.
                    FirebaseCommonCalls.updateOnSignUpFatalError(firebaseUser.getUid(),databaseError.getMessage());
                    Toast.makeText(context, "Couldn't save user data: " + databaseError.getMessage(),
                            Toast.LENGTH_LONG).show();
                    if (selectUserNameButton != null) {
                        loadingSelectUserName.setVisibility(View.INVISIBLE);
                        selectUserNameButton.setVisibility(View.VISIBLE);
                    } else {
                        unsetLoadingCreateAccount();
                    }
                } else {
                    // Runs once the profile image is set. It stores country codes, caches the user
                    // name, sets firstLogin, then opens MainActivity; firstLogin is set first so a
                    // later auth event on this activity does not route again.
                    FirebaseCommonCalls.setProfileImageCallBack setProfileImageCallBack = new FirebaseCommonCalls.setProfileImageCallBack() {
                        @Override
                        public void onSetImageProfile(boolean success) {
                            FirebaseCommonCalls.updateUserCountryCodes(buildCountryCodeUserData(context));
                            SharedPreferencesHelper.saveCurrentUserName(context,FirebaseUtil.getCurrentUserId(),newUserName);

                            Utils.hideSoftKeyboard(context);
                            Intent mainIntent = new Intent(context, MainActivity.class);
                            firstLogin = true;

                            startActivity(mainIntent);
                        }
                    };

                    setUpProfileImage(setProfileImageCallBack);


                    // Device data is written alongside the profile image step; neither one waits
                    // for the other.
                    updateDevicesData(firebaseUser);
                }
            }
        });
    }

    /**
     * Looks up the device's marketing name asynchronously and writes it under the user's devices
     * child. A lookup error, or any exception while building the models, skips the write.
     */
    private void updateDevicesData(FirebaseUser firebaseUser) {
        DeviceName.with(context).request(new DeviceName.Callback() {
            @Override
            public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                if(error != null)
                    return;
                try {
                    User.AndroidDevice androidDevice = new User.AndroidDevice(info);

                    User.Devices item = new User.Devices();
                    item.setAndroid(androidDevice);
                    setDevicesData(firebaseUser.getUid(),item);
                }catch (Exception e){

                }

            }
        });
    }

    private void setDevicesData(String uid,User.Devices device){
        DatabaseReference databaseReference = FirebaseUtil.getBaseRef();
        Map childUpdates = new HashMap();
        // setValue replaces the whole devices child with this one Android entry.
        FirebaseUtil.getUsersRef().child(uid).child("devices").setValue(device, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {}
        });
    }

    /**
     * Validates the login form and starts an email/password sign-in; a successful sign-in is
     * routed by the auth listener, and a failure shows a short toast.
     */
    private void signIn(String email, String password) {
        Log.d(TAG, "signIn:" + email);
        if (!validateForm()) {
            return;
        }

        mAuth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        Log.d(TAG, "signInWithEmail:onComplete:" + task.isSuccessful());

                        // If sign in fails, display a message to the user. If sign in succeeds
                        // the auth state listener will be notified and logic to handle the
                        // signed in user can be handled in the listener.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "signInWithEmail:failed", task.getException());
                            int duration = Toast.LENGTH_SHORT;
                            CharSequence text = getString(R.string.auth_failed);
                            Toast toast = Toast.makeText(context, text, duration);
                            toast.show();

                        }
                        if (task.isSuccessful()) {
                        }
                    }
                });
    }

    /**
     * Clears every stored preference, the cached user names included, before signing out of
     * Firebase, so the next sign-in reads the user name from the database again.
     */
    private void signOut() {
        SharedPreferencesHelper.clearAll(context);
        mAuth.signOut();
    }

    /**
     * Returns false when the email or password is empty, and also fills emailPrefix with the text
     * before '@' as a side effect; errors are set on the fields that need them.
     */
    private boolean validateForm() {
        boolean valid = true;
        try {
            String email = mEmailField.getText().toString();
            int ind = email.indexOf('@');
            if (TextUtils.isEmpty(email)) {
                mEmailField.setError("Required.");
                valid = false;
            } else {
                mPasswordField.setError(null);
            }

            // For an email with no '@', indexOf returns -1 and substring throws, which sends
            // control to the catch block.
            emailPrefix = email.substring(0, ind);

            if (!validateEmailForm(email)) {
                valid = false;
            }

            String password = mPasswordField.getText().toString();
            if (TextUtils.isEmpty(password)) {
                mPasswordField.setError("Required.");
                valid = false;
            } else {
                mPasswordField.setError(null);
            }
        }catch (Exception e){
            e.printStackTrace();
            // The exception comes from an email without '@'; it is reported on the email field.
            mEmailField.setError("Required.");
            valid = false;
        }
        return valid;
    }

    /**
     * Checks only that the email is non-empty: "x" passes while "" fails and marks the field
     * "Required.".
     */
    private boolean validateEmailForm(String email){
        boolean valid = true;

        if (TextUtils.isEmpty(email)) {
            mEmailField.setError("Required.");
            valid = false;
        } else {
            mPasswordField.setError(null);
        }

        return valid;
    }

    /**
     * Sends a Firebase password-reset email and reports the outcome with a long toast. The toasts
     * use the application context.
     */
    private void resetPassword(String emailAddress) {
        FirebaseAuth auth = FirebaseAuth.getInstance();

        auth.sendPasswordResetEmail(emailAddress)
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {

                        Toast.makeText(getApplicationContext(), "Password reset email was sent to your email address", Toast.LENGTH_LONG).show();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(getApplicationContext(), "Password reset email can't be send to your email address", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Dispatches clicks for the sign-up button, the login button and the forgot-password link. The
     * first exists only in the sign-up layout and the other two only in the login layout, so each
     * check matches only while its layout is shown.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.email_create_account_button) {
            createAccount(mEmailField.getText().toString(), mPasswordField.getText().toString());
        } else if (viewId == R.id.email_sign_in_button) {
            signIn(mEmailField.getText().toString(), mPasswordField.getText().toString());
        } else if(viewId == R.id.forgot_password){
            // Only an empty email is refused here; any other text is sent to Firebase, whose
            // failure listener reports an address it rejects.
            if(validateEmailForm(mEmailField.getText().toString()))
                resetPassword(mEmailField.getText().toString());
            else{
                Toast.makeText(context,"Email is not valid for reset password",Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the name of the first device account that matches Patterns.EMAIL_ADDRESS, or null
     * when there are no accounts or none matches.
     */
    private String tryToLoadDefaultEmail(){
        String defaultEmail = null;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;

        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED) {

            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = null;
            accounts = accountManager.getAccounts();
            for (Account account: accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    defaultEmail = account.name;
                    return defaultEmail;
                }
            }
        }else{
            AccountManager accountManager = AccountManager.get(context);
            Account[] accounts = accountManager.getAccounts();
            for (Account account: accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    defaultEmail = account.name;
                    return defaultEmail;
                }
            }
        }
        return defaultEmail;
    }

    /**
     * Collects country and language codes and picks a home country, taking the first available in
     * this order: the SIM country, then the network country, then the default locale's country.
     * The result is lowercased, saved to shared preferences and returned. With no SIM and a
     * network code "DE", the home country is "de".
     */
    public static User.CountryCodes buildCountryCodeUserData(Context context){
        TelephonyManager tm;
        String locale_country_code = null;
        String language = null;
        String homeCountryCode = null;

        User.CountryCodes countryCodes = new User.CountryCodes();
        try {

            // Each telephony read has its own try, so a failure reading the SIM code still lets
            // the network code be read; exceptions are logged to Crashlytics.
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            try {

                String sim_country_code = tm.getSimCountryIso();
                // Only two-letter codes are accepted and they are lowercased with Locale.US, so a
                // missing or malformed SIM code leaves the home country to the next source.
                if(sim_country_code != null && sim_country_code.length() == 2){ // SIM country code is available
                    countryCodes.setSim_country_code(sim_country_code.toLowerCase(Locale.US));
                    homeCountryCode = sim_country_code.toLowerCase(Locale.US);
                }
            }catch (Exception e){
                Crashlytics.logException(e);
            }

            try {
                String networkCountryCode = tm.getNetworkCountryIso();
                if (networkCountryCode != null && networkCountryCode.length() == 2) { // network country code is available
                    countryCodes.setNetwork_country_code(networkCountryCode.toLowerCase(Locale.US));
                    if (homeCountryCode == null)
                        homeCountryCode = networkCountryCode.toLowerCase(Locale.US);
                }
            }catch (Exception e){
                Crashlytics.logException(e);
            }

        }catch (Exception e){
            // Logging is wrapped in its own try so that a Crashlytics failure cannot escape this
            // method.
            try {
                Crashlytics.logException(e);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            // don't know a country

        }
        if (Locale.getDefault().getCountry() != null) {
            locale_country_code = Locale.getDefault().getCountry();
            countryCodes.setCountry_locale_code(locale_country_code);
            // The locale's country is used as home only when neither telephony source gave a code;
            // Locale returns it in upper case, and the lowercasing below turns "US" into "us".
            if (homeCountryCode == null)
                homeCountryCode = locale_country_code;
        }

        if (Locale.getDefault().getLanguage() != null) {
            language = Locale.getDefault().getLanguage();
            countryCodes.setLanguage(language);
        }

        homeCountryCode = homeCountryCode.toLowerCase();

        countryCodes.setHome_country(homeCountryCode);
        SharedPreferencesHelper.setHomeCountry(context,homeCountryCode);

        return countryCodes;
    }

    /**
     * Asks the user before requesting GET_ACCOUNTS. Choosing Ok sends the request with code 101,
     * and a grant prefills the email field in onRequestPermissionsResult; "No, Thanks" just closes
     * the dialog.
     */
    public void openDialogGetAccountsPermissions() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(true);
        dialogBuilder.setMessage("Load default email ?");
        dialogBuilder.setPositiveButton(
                "Ok",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(context, new String[]{permission_get_accounts}, SUNNY_APP_PERMISSIONS_REQUEST);
                    }
                }).setNegativeButton("No, Thanks",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();

                    }
                });
        AlertDialog alert = dialogBuilder.create();
        alert.show();
    }


}
