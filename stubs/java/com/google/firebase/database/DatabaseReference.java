// Stand-in for the Firebase Realtime Database reference: a location in the in-memory database.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(db, FirebaseDatabase.join(path, pathString));
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. */
    public DatabaseReference push() {
        return child(db.pushKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.substring(0, Math.max(0, path.lastIndexOf('/'))));
    }

    public void setValue(Object value) {
        setValue(value, null);
    }

    public void setValue(Object value, CompletionListener listener) {
        db.update(this, Collections.singletonMap("", value), listener);
    }

    public void removeValue() {
        setValue(null);
    }

    /** Writes every path (relative to this location) at once; a null value deletes. */
    public void updateChildren(Map<String, Object> update, CompletionListener listener) {
        db.update(this, update, listener);
    }

    public void runTransaction(Transaction.Handler handler) {
        db.transact(this, handler);
    }
}
