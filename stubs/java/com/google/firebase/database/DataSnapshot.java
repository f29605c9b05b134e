// Stand-in for the Firebase Realtime Database snapshot: an immutable copy of a node (or of a query's matching
// children, kept in query order).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    final Object value;
    private final List<String> order;

    DataSnapshot(String key, Object value, List<String> order) {
        this.key = key;
        this.value = value;
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public boolean exists() {
        return value != null;
    }

    /** Long, Double, String, Boolean, HashMap&lt;String, Object&gt; or (for maps keyed 0, 1, ...) ArrayList. */
    public Object getValue() {
        return plain(value);
    }

    /** The value mapped into type: a bean (by its setters and fields, unknown properties ignored), a String, a number... */
    public <T> T getValue(Class<T> type) {
        return as(value, type);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            Map<String, Object> map = FirebaseDatabase.castMap(value);
            List<String> keys = order;
            if (keys == null) {
                keys = new ArrayList<>(map.keySet());
                Collections.sort(keys, Query::compareKeys);
            }
            for (String childKey : keys) {
                children.add(new DataSnapshot(childKey, map.get(childKey), null));
            }
        }
        return children;
    }

    static <T> T as(Object value, Class<T> type) {
        return value == null ? null : FirebaseDatabase.MAPPER.convertValue(plain(value), type);
    }

    /** A copy of a tree value as the client hands it out; a map whose keys are mostly 0..n becomes a list. */
    static Object plain(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = FirebaseDatabase.castMap(value);
        long max = -1;
        for (String childKey : map.keySet()) {
            Long index = Query.intKey(childKey);
            max = index == null || index < 0 ? Long.MAX_VALUE : Math.max(max, index);
        }
        if (max < 2L * map.size()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(plain(map.get(Integer.toString(i))));
            }
            return list;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            copy.put(e.getKey(), plain(e.getValue()));
        }
        return copy;
    }
}
