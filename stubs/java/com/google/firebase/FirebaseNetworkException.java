// Stand-in for com.google.firebase.FirebaseNetworkException: a failure to reach a Firebase service.
package com.google.firebase;

public class FirebaseNetworkException extends FirebaseException {

    public FirebaseNetworkException(String message) {
        super(message);
    }
}
