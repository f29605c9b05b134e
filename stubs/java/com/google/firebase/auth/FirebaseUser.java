// Stand-in for the Firebase Auth user.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    private final String uid;
    private final boolean anonymous;
    private String displayName;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public synchronized Task<Void> updateProfile(UserProfileChangeRequest request) {
        // A request with no name set clears the name; Firebase would leave it unchanged.
        displayName = request.displayName;
        return Tasks.forResult(null);
    }
}
