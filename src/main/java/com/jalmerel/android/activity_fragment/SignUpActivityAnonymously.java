/*
 * Signs the device in with Firebase Auth, anonymously unless the email flow is used, and then
 * either sends a user whose name is already known to MainActivity or creates that user's database
 * record. onCreate builds an auth-state listener and starts anonymous sign-in when no user id
 * exists. onStart attaches the listener and onStop detaches it. The listener gives an anonymous
 * user with no cached name a generated guest name, loads a cached or stored name, or shows the
 * pick-a-name screen. A chosen name is checked against the users node, written with the minimal
 * user data in one multi-path update, and then followed by a random profile image and device
 * details. Country codes and the cached name are saved just before MainActivity starts, and
 * firstLogin keeps the listener from routing again.
 */
package com.jalmerel.android.activity_fragment;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Paint;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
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

/**
 * Activity that is also the click listener for the create-account, sign-in and forgot-password
 * buttons, which onClick tells apart by view id.
 */
@SuppressLint("NewApi")
public class SignUpActivityAnonymously extends Activity implements
        View.OnClickListener {


    /**
     * The log tag comes from SignUpActivity, so this activity logs under that class's name.
     */
    private static final String TAG = SignUpActivity.class.getSimpleName();
    private EditText mEmailField;
    private EditText mPasswordField;
    private EditText mUserNameField;
    private ProgressBar loadingSelectUserName;
    private FirebaseAuth mAuth;
    private FirebaseAuth.AuthStateListener mAuthListener;
    private String profileImageUriBase;
    private String STORAGE_BUCKET;
    private TextView skip;
    private Button signUpButton;
    private Button goToLogin;
    private Button selectUserNameButton;
    private ProgressBar loadingSignUp;
    /**
     * Request code passed by openDialogGetAccountsPermissions and matched again in
     * onRequestPermissionsResult.
     */
    int SUNNY_APP_PERMISSIONS_REQUEST = 101;
    /**
     * Same text as Manifest.permission.GET_ACCOUNTS; onRequestPermissionsResult matches it with
     * equals against the returned permission names.
     */
    String permission_get_accounts = "android.permission.GET_ACCOUNTS";
    /**
     * Set only by validateForm to the part of the email before '@'; loadSelectUserNameView uses it
     * to prefill the user-name field.
     */
    String emailPrefix;
    /**
     * Set to true right before MainActivity starts after a new record is written, so later
     * listener calls skip the branch that routes existing users.
     */
    boolean firstLogin = false;
    /**
     * This activity, set at the start of onCreate and used wherever a Context or Activity is
     * needed, including inner callbacks.
     */
    public Activity context;
    boolean selectUserNameState = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        STORAGE_BUCKET = context.getString(R.string.google_storage_bucket);
        profileImageUriBase = "gs://" + STORAGE_BUCKET + "/resources/profile_pictures/sunny%s.png";

        mAuth = FirebaseAuth.getInstance();
        // The cached friends list is cleared each time this activity is created, before any user
        // is resolved.
        SharedPreferencesHelper.clearFriendsList(context);
        // Auth state listener
        mAuthListener = new FirebaseAuth.AuthStateListener() {
            @Override
            public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                FirebaseUser user = firebaseAuth.getCurrentUser();
                // Guest branch: an anonymous user with no cached name for its uid.
                if (user != null && user.isAnonymous() && SharedPreferencesHelper.getCurrentUserName(context, user.getUid()) == null) {
                    // Anonymous users get a throwaway display name such as "guest_4821337";
                    // nextInt(9999999) yields 0 to 9999998, so the suffix has at most seven digits
                    // and can repeat across users. A guest with a cached name already has a
                    // record and is routed below like any signed-in user.
                    String guestName = "guest_" + Integer.toString(new Random(System.currentTimeMillis()).nextInt(9999999));
                    // Goes straight to record creation without the select-name screen, so
                    // selectUserNameButton may still be null when the write completes.
                    setProfileValues(user, guestName);
                }
                else if (user != null && !firstLogin) {
                    final String userName = SharedPreferencesHelper.getCurrentUserName(context, FirebaseUtil.getCurrentUserId());
                    // A cached name means the record already exists, so MainActivity starts and
                    // the country codes are refreshed without touching the users node.
                    if (userName != null) {
                        Intent startScreen = new Intent(SignUpActivityAnonymously.this.context, MainActivity.class);
                        SignUpActivityAnonymously.this.startActivity(startScreen);
                        User.CountryCodes countryCodes = buildCountryCodeUserData(SignUpActivityAnonymously.this.context);
                        FirebaseCommonCalls.updateUserCountryCodes(countryCodes);
                    } else {
                        // Otherwise reads users/<uid>/userName once, which covers a reinstall or
                        // cleared preferences where the record exists but the cache is empty.
                        FirebaseUtil.getUsersRef().child(FirebaseUtil.getCurrentUserId()).child("userName").addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A stored name is cached and the user goes to MainActivity; with
                                // no stored name, for example right after createAccount succeeds,
                                // the user must pick one.
                                if (dataSnapshot.exists()) {
                                    String storedUserName = (String) dataSnapshot.getValue();
                                    SharedPreferencesHelper.saveCurrentUserName(SignUpActivityAnonymously.this.context, FirebaseUtil.getCurrentUserId(), storedUserName);
                                    Intent startScreen = new Intent(SignUpActivityAnonymously.this.context, MainActivity.class);
                                    SignUpActivityAnonymously.this.startActivity(startScreen);
                                } else {
                                    SignUpActivityAnonymously.this.loadSelectUserNameView();
                                }
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
            }
        };

        // With a current user already present nothing is started here, and the listener handles
        // that user once onStart attaches it.
        if (FirebaseUtil.getCurrentUserId() == null) {
            // Success needs no handler because the listener reacts to the new anonymous user;
            // failure is logged to Crashlytics and shown as a connection error.
            mAuth.signInAnonymously().addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    Crashlytics.logException(exception);
                    Toast.makeText(context, getString(R.string.connection_error), Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Shows the email sign-up screen and rebinds mEmailField and mPasswordField to its views, so
     * onClick and validateForm read whichever layout was loaded last.
     */
    private void loadSignUp() {
        setContentView(R.layout.sign_up);
        mEmailField = findViewById(R.id.field_email);
        mPasswordField = findViewById(R.id.field_password);
        loadingSignUp = findViewById(R.id.loading_signup);
        signUpButton = findViewById(R.id.email_create_account_button);
        signUpButton.setOnClickListener(this);
        goToLogin = findViewById(R.id.go_to_login);
        // ORs the underline flag into the existing paint flags so the link look is added without
        // clearing other flags.
        goToLogin.setPaintFlags(goToLogin.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        goToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadLoginPage();
            }
        });
        skip = findViewById(R.id.skip_registration);

        // Skip records the analytics event and signs in anonymously; on success the spinner is
        // left up because the auth listener moves the user on, and on failure the button comes
        // back.
        skip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FirebaseAnaliticsUtils.skipSignUp(context, true);
                setLoadingCreateAccount();
                mAuth.signInAnonymously()
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                unsetLoadingCreateAccount();
                            }
                        });
            }
        });
        // The email is prefilled only if GET_ACCOUNTS is already granted; no permission request is
        // made here.
        if (ContextCompat.checkSelfPermission(context,
                Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {
            // Permission has already been granted
            try {
                // Any exception from the account lookup is caught and printed, and the field is
                // left empty.
                String defaultEMail = tryToLoadDefaultEmail();
                if (defaultEMail != null) {
                    mEmailField.setText(defaultEMail, TextView.BufferType.EDITABLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.d(TAG, "onRequestPermissionsResult with permission length :" + permissions.length + " and requestCode " + requestCode);
        if (requestCode == SUNNY_APP_PERMISSIONS_REQUEST) {
            for (int i = 0; i < permissions.length; i++) {
                if (permissions[i].equals(permission_get_accounts)) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        String defaultEMail = tryToLoadDefaultEmail();
                        if (defaultEMail != null) {
                            mEmailField.setText(defaultEMail, TextView.BufferType.EDITABLE);
                        }
                        return;
                    }
                }

            }

        }
    }

    /**
     * Switches to the login layout and rebinds the two fields; both buttons route through onClick
     * by id.
     */
    private void loadLoginPage() {
        setContentView(R.layout.login);
        mEmailField = findViewById(R.id.field_email);
        mPasswordField = findViewById(R.id.field_password);
        findViewById(R.id.email_sign_in_button).setOnClickListener(this);
        findViewById(R.id.forgot_password).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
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
     * Shows the spinner in place of the sign-up button; both views exist only after loadSignUp has
     * run.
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
     * Validates the form, asks Firebase which providers already use the email, then creates the
     * account only if none do. Success is not handled here: the auth listener sees the new
     * non-anonymous user, finds no stored name and opens the select-name screen.
     */
    private void createAccount(String email, String password) {
        Log.d(TAG, "createAccount:" + email);
        setLoadingCreateAccount();

        if (!validateForm()) {
            unsetLoadingCreateAccount();
            return;
        }

        mAuth.fetchProvidersForEmail(email).addOnCompleteListener(new OnCompleteListener<ProviderQueryResult>() {
            @Override
            public void onComplete(@NonNull Task<ProviderQueryResult> task) {
                int countProviders = 0;
                try {
                    // getResult throws when the provider lookup failed. countProviders then stays 0
                    // and sign-up goes ahead, except for the invalid-credentials case below, which
                    // stops here.
                    countProviders = task.getResult().getProviders().size();


                } catch (Exception exception) {
                    // Errors are matched by their message text. A message without this marker
                    // falls through with countProviders still 0, so account creation is attempted
                    // anyway.
                    if (exception.getMessage().contains("FirebaseAuthInvalidCredentialsException")) {
                        unsetLoadingCreateAccount();
                        if (exception.getMessage().contains("The email address is badly formatted")) {
                            mEmailField.setError(SignUpActivityAnonymously.this.context.getResources().getText(R.string.invalid_email_address));
                            unsetLoadingCreateAccount();
                        }
                        return;
                    }
                }
                // For example, an email already registered with a password gives one provider, so
                // sign-up stops with the "email exists" toast.
                if (countProviders > 0) {
                    unsetLoadingCreateAccount();
                    Toast.makeText(SignUpActivityAnonymously.this, R.string.email_exist, Toast.LENGTH_LONG).show();
                }
                else {
                    // Passing the activity makes the listener activity-scoped, so Firebase removes
                    // it when the activity stops.
                    mAuth.createUserWithEmailAndPassword(email, password)
                            .addOnCompleteListener(context, new OnCompleteListener<AuthResult>() {
                                @Override
                                public void onComplete(@NonNull Task<AuthResult> task) {
                                    Log.d(TAG, "createUserWithEmail:onComplete:" + task.isSuccessful());
                                    // Only failures are handled: weak password, network, badly
                                    // formatted email, or a generic auth-failed toast, each after
                                    // restoring the sign-up button.
                                    if (!task.isSuccessful()) {
                                        unsetLoadingCreateAccount();
                                        Exception e = task.getException();
                                        if (e instanceof FirebaseAuthWeakPasswordException) {
                                            mPasswordField.setError(SignUpActivityAnonymously.this.context.getResources().getText(R.string.min_6_char));
                                            Toast.makeText(SignUpActivityAnonymously.this, R.string.weak_password,
                                                    Toast.LENGTH_LONG).show();
                                        } else if (e instanceof FirebaseNetworkException) {
                                            Toast.makeText(SignUpActivityAnonymously.this, R.string.network_error,
                                                    Toast.LENGTH_LONG).show();
                                        } else {
                                            if (e.getMessage().contains("FirebaseAuthInvalidCredentialsException")) {
                                                unsetLoadingCreateAccount();
                                                if (e.getMessage().contains("The email address is badly formatted")) {
                                                    mEmailField.setError("Not Valid email adrress");
                                                }

                                                return;
                                            }
                                            Toast.makeText(SignUpActivityAnonymously.this, R.string.auth_failed,
                                                    Toast.LENGTH_LONG).show();

                                        }

                                    }
                                }
                            });

                }


            }
        });


    }


    /**
     * Builds the pick-a-name screen: hides the keyboard, sets the layout, installs the input
     * filters and text watcher, prefills from emailPrefix and wires the button to an availability
     * query.
     */
    private void loadSelectUserNameView() {
        Utils.hideSoftKeyboard(context);
        setContentView(R.layout.select_user_name);
        selectUserNameButton = findViewById(R.id.select_user_name_next);
        loadingSelectUserName = findViewById(R.id.loading_select_username);
        mUserNameField = findViewById(R.id.field_username);
        // Returning "" drops the whole inserted chunk and null keeps it, so pasting "ab c" inserts
        // nothing.
        InputFilter whiteSpaceFilter = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                for (int i = start; i < end; i++) {
                    if (Character.isWhitespace(source.charAt(i))) {
                        return "";
                    }
                }
                return null;
            }
        };

        // Looks only at the first inserted character: a '.' or '_' is refused once the field
        // already holds one of either. For example, "john_" plus '.' counts 1 and is refused,
        // while "john" plus '_' counts 0 and is accepted.
        InputFilter dotsAndUnderScore = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence cs, int start, int end, Spanned spanned, int dStart, int dEnd) {
                if (cs.length() == 0)
                    return null;
                if ((cs.charAt(0) == '.') || (cs.charAt(0) == '_')) {

                    int count = 0;
                    int lenS = spanned.length();
                    for (int n = 0; n < lenS; n++) {
                        Character t = spanned.charAt(n);
                        if ((t) == '.' || (t) == '_') {
                            count++;
                        }
                    }
                    if (count >= 1) {
                        mUserNameField.setError("Only 1 '.' or '_' allowed");
                        return "";
                    } else {
                        return null;
                    }
                }
                return null;
            }
        };
        // Refuses an insertion whose first character is a digit, '_' or '.' when it lands before
        // index 3. For example, '7' typed after "ab" (dstart 2) is dropped, but after "abc"
        // (dstart 3) it is kept.
        InputFilter firstThreeStartWithNumber = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                if (!source.toString().isEmpty()) {
                    if (source != null && (dstart < 3)) {
                        if (source != null)
                            if ("1234567890_.".contains(source.charAt(0) + "")) {

                                return "";
                            }
                    }
                }
                return null;
            }
        };

        // Filters run in array order and each one sees the previous one's output, so the
        // 18-character cap applies before the leading-character check.
        mUserNameField.setFilters(new InputFilter[]{dotsAndUnderScore, whiteSpaceFilter, new InputFilter.LengthFilter(18), firstThreeStartWithNumber
        });
        mUserNameField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // setTextSize takes sp here: 12 or more characters use 18, and 11 or fewer use 23.
                if (s.length() >= 12) {
                    mUserNameField.setTextSize(18);
                } else {
                    mUserNameField.setTextSize(23);
                }
                // The button is enabled from 5 characters up, the same minimum the click handler
                // checks.
                if (s.length() >= 5) {
                    selectUserNameButton.setEnabled(true);
                } else {
                    selectUserNameButton.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        mUserNameField.requestFocus();
        // setText still passes through the filters and the watcher, and the button is then enabled
        // regardless. For example, a 3-character prefix ends with the button enabled, so the click
        // handler's length check is the one that stops it.
        if (isEmailPrefixFine(this.emailPrefix)) {
            mUserNameField.setText(this.emailPrefix, TextView.BufferType.EDITABLE);
            selectUserNameButton.setEnabled(true);
        } else {
            selectUserNameButton.setEnabled(false);
        }
        selectUserNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Length is checked again on click because the prefill can enable the button for
                // text shorter than 5.
                if (SignUpActivityAnonymously.this.mUserNameField.getText().toString().length() < 5) {
                    mUserNameField.setError("minimum 5 digits required");
                    return;
                }
                if (SignUpActivityAnonymously.this.mUserNameField.getText().toString().length() > 18) {
                    mUserNameField.setError("maximum 18 digits for username");
                    return;
                }
                // Spinner replaces the button until the availability query answers.
                SignUpActivityAnonymously.this.loadingSelectUserName.setVisibility(View.VISIBLE);
                SignUpActivityAnonymously.this.selectUserNameButton.setVisibility(View.INVISIBLE);

                // The lookup uses the lower-cased name, and setProfileValues stores it lower-cased.
                FirebaseUtil.getUsersRef().orderByChild("userName").equalTo(SignUpActivityAnonymously.this.mUserNameField.getText()
                        .toString().toLowerCase()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // A user whose userName equals the lower-cased input means the name is
                        // taken, so the button returns with a toast; otherwise the record is
                        // written under the current user.
                        if (dataSnapshot.exists()) {
                            SignUpActivityAnonymously.this.loadingSelectUserName.setVisibility(View.INVISIBLE);
                            SignUpActivityAnonymously.this.selectUserNameButton.setVisibility(View.VISIBLE);
                            Log.e(TAG, "user name already exits");
                            Toast.makeText(SignUpActivityAnonymously.this.context, "user name already exits", Toast.LENGTH_SHORT).show();
                        } else {
                            setProfileValues(FirebaseAuth.getInstance().getCurrentUser());

                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
            }
        });


    }

    /**
     * Accepts a non-null prefix of 1 to 17 characters.
     */
    private boolean isEmailPrefixFine(String value) {
        return value != null && !value.isEmpty() && value.length() <= 17;
    }

    /**
     * Reads the user-name field lower-cased, so it can run only after loadSelectUserNameView has
     * bound mUserNameField.
     */
    private void setProfileValues(FirebaseUser firebaseUser) {
        setProfileValues(firebaseUser, SignUpActivityAnonymously.this.mUserNameField.getText().toString().toLowerCase());
    }

    /**
     * The display-name update is not awaited. If any step in the try block throws, the record is
     * still written, just without security_props.
     */
    private void setProfileValues(FirebaseUser firebaseUser, String userName) {
        final User user = new User();
        user.setUserName(userName);
        try {
            firebaseUser.updateProfile(new UserProfileChangeRequest.Builder()
                    .setDisplayName(userName)
                    .build());
            User.Security_props security_props = new User.Security_props();

            // The device UUID is always written as the literal "none".
            security_props.setDeviceUUID("none");


            security_props.setInstallationUUID(Utils.id(context));


            security_props.setAndroid_id(Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
            user.setSecurity_props(security_props);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The minimal record starts with an empty thumbnail URL and is keyed by the same uid as
        // the full record.
        final User.UserMinimalData userMinimalData = new User.UserMinimalData();
        userMinimalData.setUserName(userName);
        userMinimalData.setSignedUrlThumb("");
        userMinimalData.setUserId(firebaseUser.getUid());
        userCreation(firebaseUser, user, userMinimalData, userName);
    }


    /**
     * Picks one of nine profile images at random and passes its database entry to
     * FirebaseCommonCalls.setProfileImage with the caller's callback. If no child has the chosen
     * index, onChildAdded does not fire and the callback is not called.
     */
    private void setUpProfileImage(final FirebaseCommonCalls.setProfileImageCallBack profileImageCallBack) {
        int min = 1001;
        int max = min + 8;
        // random index between min and max, both included
        int index = min + new Random().nextInt(max - min + 1);
        // The index is compared as a string, so it matches only entries whose index is stored as
        // text such as "1005".
        Query sampleIndexQuery = FirebaseUtil.getProfileImagesRef().orderByChild("index").equalTo(Integer.toString(index)).limitToFirst(1);
        sampleIndexQuery.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

                // The entry is read as a map of field names to values and cast without a check.
                HashMap<String, Object> profileImageItem = ((HashMap<String, Object>) dataSnapshot.getValue());
                FirebaseCommonCalls.setProfileImage(context, profileImageItem, profileImageCallBack);

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {

            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(final DatabaseError databaseError) {

            }
        });


    }


    /**
     * Writes the full user and the minimal user under their own paths in a single updateChildren
     * call, so Firebase applies both paths together or neither.
     */
    private void userCreation(final FirebaseUser firebaseUser, final User user, final User.UserMinimalData userMinimalData, final String userName) {
        DatabaseReference ref = FirebaseUtil.getBaseRef();
        Map userUpdate = new HashMap();
        // Jackson turns each model into a Map, because updateChildren takes plain maps and values.
        userUpdate.put(FirebaseUtil.getUserPathById(firebaseUser.getUid()), new ObjectMapper().convertValue(user, Map.class));
        userUpdate.put(FirebaseUtil.getUserMinimalPathById(firebaseUser.getUid()), new ObjectMapper().convertValue(userMinimalData, Map.class));
        ref.updateChildren(userUpdate, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                // On a write error the failure is reported and the select-name button, when shown,
                // comes back so the user can retry.
                if (databaseError != null) {
                    FirebaseCommonCalls.updateOnSignUpFatalError(firebaseUser.getUid(), databaseError.getMessage());
                    Toast.makeText(SignUpActivityAnonymously.this, "Couldn't save user data: " + databaseError.getMessage(), Toast.LENGTH_LONG).show();
                    // A guest's write comes with no select-name view, so there is no button to restore.
                    if (SignUpActivityAnonymously.this.selectUserNameButton != null) {
                        SignUpActivityAnonymously.this.loadingSelectUserName.setVisibility(View.INVISIBLE);
                        SignUpActivityAnonymously.this.selectUserNameButton.setVisibility(View.VISIBLE);
                    }
                } else {

                    // Runs after the profile image is set and ignores its boolean. It saves
                    // country codes and the cached name, then opens MainActivity.
                    final FirebaseCommonCalls.setProfileImageCallBack profileImageCallBack = new FirebaseCommonCalls.setProfileImageCallBack() {
                        @Override
                        public void onSetImageProfile(boolean value) {
                            User.CountryCodes countryCodes = buildCountryCodeUserData(SignUpActivityAnonymously.this.context);
                            FirebaseCommonCalls.updateUserCountryCodes(countryCodes);
                            SharedPreferencesHelper.saveCurrentUserName(SignUpActivityAnonymously.this.context, FirebaseUtil.getCurrentUserId(), userName);
                            Utils.hideSoftKeyboard(SignUpActivityAnonymously.this.context);
                            Intent startScreen = new Intent(SignUpActivityAnonymously.this.context, MainActivity.class);
                            // Set before startActivity so an auth-state event arriving after this
                            // point skips the existing-user branch.
                            SignUpActivityAnonymously.this.firstLogin = true;
                            SignUpActivityAnonymously.this.startActivity(startScreen);
                        }
                    };
                    // The image setup and the device write start together; the device write does
                    // not wait for the callback.
                    setUpProfileImage(profileImageCallBack);
                    updateDevicesData(firebaseUser);

                }

            }
        });
    }


    /**
     * Looks up the device model asynchronously. On a lookup error nothing is written, and
     * exceptions while building or saving the device data are caught and dropped.
     */
    private void updateDevicesData(final FirebaseUser firebaseUser) {
        DeviceName.with(context).request(new DeviceName.Callback() {
            @Override
            public void onFinished(DeviceName.DeviceInfo info, Exception error) {
                if (error != null) {

                    return;
                }
                try {

                    User.AndroidDevice androidDevice = new User.AndroidDevice(info);
                    User.Devices devices = new User.Devices();
                    devices.setAndroid(androidDevice);
                    setDevicesData(firebaseUser.getUid(), devices);

                } catch (Exception e) {

                }

            }
        });

    }


    /**
     * setValue replaces the whole users/<id>/devices node with the given Android device entry.
     */
    private void setDevicesData(String id, User.Devices devices) {
        DatabaseReference ref = FirebaseUtil.getBaseRef();
        Map userUpdate = new HashMap();
        FirebaseUtil.getUsersRef().child(id).child("devices").setValue(devices, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

            }
        });
    }

    /**
     * validateForm also sets emailPrefix here; the result is handled by the activity-scoped
     * listener for failures and by the auth listener for success.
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
                            Toast.makeText(context, R.string.auth_failed,
                                    Toast.LENGTH_SHORT).show();
                        }
                        if (task.isSuccessful()) {

                        }
                    }
                });
    }

    /**
     * Preferences are cleared before signing out, so when the listener sees a null user there is
     * no cached name left.
     */
    private void signOut() {
        SharedPreferencesHelper.clearAll(context);
        mAuth.signOut();
    }

    private boolean validateForm() {
        try {

            String email = mEmailField.getText().toString();
            int emailPosition = email.indexOf('@');
            if (TextUtils.isEmpty(email)) {
                mPasswordField.setError("Required.");
                return false;
            } else {
                mPasswordField.setError(null);
                this.emailPrefix = email.substring(0, emailPosition);
                boolean result = validateEmailForm(email);
                String password = mPasswordField.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    mPasswordField.setError("Required.");
                    return false;
                } else {
                    mPasswordField.setError(null);
                }
                return result;
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPasswordField.setError("Required.");
            return false;
        }

    }

    /**
     * Checks only that the email is non-empty; format errors surface later from Firebase.
     */
    private boolean validateEmailForm(String email) {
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
     * Shows one toast on success and another on failure; the task result is not read.
     */
    private void resetPassword(String email) {
        mAuth.sendPasswordResetEmail(email)
                .addOnSuccessListener(new OnSuccessListener() {
                    @Override
                    public void onSuccess(Object o) {
                        Toast.makeText(getApplicationContext(), "Password reset email was sent to your email address", Toast.LENGTH_LONG).show();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Toast.makeText(getApplicationContext(), "Password reset email can't be send to your email address", Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.email_create_account_button) {
            createAccount(mEmailField.getText().toString(), mPasswordField.getText().toString());

        } else if (viewId == R.id.email_sign_in_button) {
            signIn(mEmailField.getText().toString(), mPasswordField.getText().toString());

        } else if (viewId == R.id.forgot_password) {

            // A password reset is sent only when the email field is non-empty.
            if (validateEmailForm(mEmailField.getText().toString())) {
                resetPassword(mEmailField.getText().toString());
            } else {
                Toast.makeText(context, "Email is not valid for reset password", Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * With or without GET_ACCOUNTS granted, it scans the device accounts in order and returns the
     * first name matching Patterns.EMAIL_ADDRESS, or null when none matches.
     */
    private String tryToLoadDefaultEmail() {
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        String defaultEmail = "";
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS)
                == PackageManager.PERMISSION_GRANTED) {
            Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                if (emailPattern.matcher(account.name).matches()) {
                    defaultEmail = account.name;
                    return defaultEmail;
                }
            }
            return null;
        }

        Account[] accounts = AccountManager.get(context).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                defaultEmail = account.name;
                return defaultEmail;
            }
        }
        return null;


    }

    /**
     * Collects SIM, network and locale country codes plus the locale language, then picks the home
     * country in the order SIM, network, locale, stores it in preferences and returns it. For
     * example, with no SIM code and network "FR", the network code and home country are both "fr".
     */
    public static User.CountryCodes buildCountryCodeUserData(Context context) {
        User.CountryCodes countryCodes = new User.CountryCodes();
        String homeCountry = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            try {
                String simCountryIso = tm.getSimCountryIso();
                // The length-2 check skips the empty string returned when there is no SIM.
                if (simCountryIso != null && simCountryIso.length() == 2) {
                    countryCodes.setSim_country_code(simCountryIso.toLowerCase(Locale.US));
                    homeCountry = simCountryIso.toLowerCase(Locale.US);
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

            try {
                String networkCountryIso = tm.getNetworkCountryIso();

                if (networkCountryIso != null && networkCountryIso.length() == 2) {
                    countryCodes.setNetwork_country_code(networkCountryIso.toLowerCase(Locale.US));

                    // The network code becomes the home country only when the SIM gave none.
                    if (homeCountry == null) {
                        homeCountry = networkCountryIso.toLowerCase(Locale.US);
                    }
                }
            } catch (Exception e) {
                Crashlytics.logException(e);
            }

        } catch (Exception e) {
            try {
                Crashlytics.logException(e);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

        }

        // The locale country is stored as-is, and it is the last fallback for the home country.
        if (Locale.getDefault().getCountry() != null) {
            countryCodes.setCountry_locale_code(Locale.getDefault().getCountry());
            if (homeCountry == null) {
                homeCountry = Locale.getDefault().getCountry();
            }
        }

        if (Locale.getDefault().getLanguage() != null) {
            countryCodes.setLanguage(Locale.getDefault().getLanguage());

        }
        // Lower-cases the home country so a locale value such as "DE" is saved as "de", matching
        // the SIM and network values.
        homeCountry = homeCountry.toLowerCase();
        countryCodes.setHome_country(homeCountry);
        SharedPreferencesHelper.setHomeCountry(context, homeCountry);

        return countryCodes;
    }

    /**
     * Asks whether to load the default email. OK requests GET_ACCOUNTS with
     * SUNNY_APP_PERMISSIONS_REQUEST, whose answer arrives in onRequestPermissionsResult; the other
     * button only closes the dialog.
     */
    public void openDialogGetAccountsPermissions() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setMessage("Load default email ?");
        alertDialogBuilder.setPositiveButton("Ok",
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCompat.requestPermissions(SignUpActivityAnonymously.this.context,
                                new String[]{SignUpActivityAnonymously.this.permission_get_accounts},
                                SignUpActivityAnonymously.this.SUNNY_APP_PERMISSIONS_REQUEST);
                    }
                });

        alertDialogBuilder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show alert
        alertDialog.show();

    }
}
