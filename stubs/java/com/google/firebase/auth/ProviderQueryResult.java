// Stand-in for the Firebase Auth provider query result.
package com.google.firebase.auth;

import java.util.List;

public interface ProviderQueryResult {

    /** ["password"] for an email with an account, else empty. */
    List<String> getProviders();
}
