// Stand-in for the Firebase Realtime Database transaction data: the current value of the node, to be replaced.
package com.google.firebase.database;

public class MutableData {

    Object value;

    MutableData(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return DataSnapshot.plain(value);
    }

    public <T> T getValue(Class<T> type) {
        return DataSnapshot.as(value, type);
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
