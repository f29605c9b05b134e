// Stand-in for the Firebase Realtime Database transaction types.
package com.google.firebase.database;

/**
 * Unlike the real class, this stub offers no abort() result, only success.
 */
public class Transaction {

    public interface Handler {
        Result doTransaction(MutableData currentData);

        void onComplete(DatabaseError error, boolean committed, DataSnapshot currentData);
    }

    public static class Result {
        final MutableData data;

        Result(MutableData data) {
            this.data = data;
        }
    }

    public static Result success(MutableData resultData) {
        return new Result(resultData);
    }
}
