// Stand-in for Firebase Auth (a sign-in service): accounts and the current user kept in memory. Results come as
// real gms Tasks (listeners on the main looper); auth state listeners are told on the main looper once when
// added and after each sign-in and sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private final Random random = new Random();
    private FirebaseUser currentUser;

    /**
     * Needs no FirebaseApp; the real getInstance fails when the default app is not initialized.
     */
    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /** Forgets every account, signs out and drops the auth state listeners. */
    public static synchronized void resetForTests() {
        FirebaseAuth auth = getInstance();
        synchronized (auth) {
            auth.passwords.clear();
            auth.users.clear();
            auth.listeners.clear();
            auth.currentUser = null;
        }
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public synchronized void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * Makes a new anonymous user on every call; Firebase returns the already signed-in anonymous
     * user instead.
     */
    public synchronized Task<AuthResult> signInAnonymously() {
        return signIn(new FirebaseUser(newUid(), true));
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (password.length() < 6) {
            return Tasks.forException(new FirebaseAuthWeakPasswordException("The given password is invalid. [ Password should be at least 6 characters ]"));
        }
        if (users.containsKey(email.toLowerCase())) {
            // Firebase fails here with FirebaseAuthUserCollisionException, a subclass; this stub
            // uses the base FirebaseAuthException.
            return Tasks.forException(new FirebaseAuthException("The email address is already in use by another account."));
        }
        FirebaseUser user = new FirebaseUser(newUid(), false);
        users.put(email.toLowerCase(), user);
        passwords.put(email.toLowerCase(), password);
        return signIn(user);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (!users.containsKey(email.toLowerCase())) {
            // Firebase gives FirebaseAuthInvalidUserException here; this stub gives the base
            // FirebaseAuthException.
            return Tasks.forException(new FirebaseAuthException("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        if (!passwords.get(email.toLowerCase()).equals(password)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The password is invalid or the user does not have a password."));
        }
        return signIn(users.get(email.toLowerCase()));
    }

    public synchronized Task<ProviderQueryResult> fetchProvidersForEmail(String email) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        final List<String> providers = users.containsKey(email.toLowerCase()) ? Collections.singletonList("password") : Collections.<String>emptyList();
        return Tasks.forResult((ProviderQueryResult) () -> providers);
    }

    public synchronized Task<Void> sendPasswordResetEmail(String email) {
        if (!isEmail(email)) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("The email address is badly formatted."));
        }
        if (!users.containsKey(email.toLowerCase())) {
            return Tasks.forException(new FirebaseAuthException("There is no user record corresponding to this identifier. The user may have been deleted."));
        }
        // No email is sent; the task just succeeds.
        return Tasks.forResult(null);
    }

    public synchronized void signOut() {
        currentUser = null;
        tellAll();
    }

    private Task<AuthResult> signIn(final FirebaseUser user) {
        currentUser = user;
        tellAll();
        // The task is already complete when returned, while Firebase completes it after reaching
        // its server.
        return Tasks.forResult((AuthResult) () -> user);
    }

    private void tellAll() {
        for (AuthStateListener listener : listeners) {
            tell(listener);
        }
    }

    private void tell(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (isListening(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    private synchronized boolean isListening(AuthStateListener listener) {
        return listeners.contains(listener);
    }

    private static boolean isEmail(String email) {
        return email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
    }

    private String newUid() {
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        char[] uid = new char[28];
        for (int i = 0; i < uid.length; i++) {
            uid[i] = chars.charAt(random.nextInt(chars.length()));
        }
        return new String(uid);
    }
}
