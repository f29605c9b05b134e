// Stand-in for the Firebase Realtime Database query: ordering, range and limit over the in-memory tree, in
// Firebase's order (by key: keys that are 32-bit integers first, numerically, then the rest as strings; by value
// or child: missing < false < true < numbers < strings < objects, ties by key).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Query {

    final FirebaseDatabase db;
    final String path;
    private String orderBy;     // null (key order), "$key", "$value" or a child path
    private Object start;       // range bounds on the ordered value, null when unset
    private Object end;
    private int limit;          // 0 when unset
    private boolean fromLast;

    Query(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    private Query copy() {
        Query query = new Query(db, path);
        query.orderBy = orderBy;
        query.start = start;
        query.end = end;
        query.limit = limit;
        query.fromLast = fromLast;
        return query;
    }

    /**
     * The real client throws IllegalArgumentException when a second orderBy call is chained onto a
     * query that already has an order; this stub lets the later call replace the earlier one, and
     * repeated startAt, endAt or equalTo calls likewise just overwrite the bounds.
     */
    public Query orderByChild(String childPath) {
        Query query = copy();
        query.orderBy = FirebaseDatabase.join("", childPath);
        return query;
    }

    public Query orderByKey() {
        Query query = copy();
        query.orderBy = "$key";
        return query;
    }

    public Query orderByValue() {
        Query query = copy();
        query.orderBy = "$value";
        return query;
    }

    public Query startAt(double value) {
        Query query = copy();
        query.start = value;
        return query;
    }

    public Query endAt(double value) {
        Query query = copy();
        query.end = value;
        return query;
    }

    public Query equalTo(String value) {
        Query query = copy();
        query.start = value;
        query.end = value;
        return query;
    }

    /**
     * The real client rejects a limit of zero or less, or a second limit call, with
     * IllegalArgumentException; this stub accepts any value, and because select applies only a
     * positive limit, zero or less means no limit at all.
     */
    public Query limitToFirst(int limit) {
        Query query = copy();
        query.limit = limit;
        query.fromLast = false;
        return query;
    }

    public Query limitToLast(int limit) {
        Query query = copy();
        query.limit = limit;
        query.fromLast = true;
        return query;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.listen(this, listener, true);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.listen(this, listener, false);
        return listener;
    }

    /** Removes the listener from this same query (location, order, range and limit), as the real client does. */
    public void removeEventListener(ValueEventListener listener) {
        db.unlisten(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unlisten(this, listener);
    }

    String spec() {
        return path + "|" + orderBy + "|" + start + "|" + end + "|" + limit + "|" + fromLast;
    }

    /** The snapshot a value listener gets: the whole node, or for a query the matching children in order. */
    DataSnapshot snapshot(Object node) {
        String key = path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
        if (orderBy == null && start == null && end == null && limit == 0) {
            return new DataSnapshot(key, FirebaseDatabase.copy(node), null);
        }
        LinkedHashMap<String, Object> children = select(node);
        return new DataSnapshot(key, children.isEmpty() ? null : new HashMap<>(children), new ArrayList<>(children.keySet()));
    }

    /** The children of node this query selects, in query order (copies). */
    LinkedHashMap<String, Object> select(Object node) {
        LinkedHashMap<String, Object> selected = new LinkedHashMap<>();
        if (!(node instanceof Map)) {
            return selected;
        }
        final Map<String, Object> children = FirebaseDatabase.castMap(node);
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Object> e : children.entrySet()) {
            if (inRange(e.getKey(), e.getValue())) {
                keys.add(e.getKey());
            }
        }
        Collections.sort(keys, (a, b) -> compare(a, children.get(a), b, children.get(b)));
        if (limit > 0 && keys.size() > limit) {
            keys = fromLast ? keys.subList(keys.size() - limit, keys.size()) : keys.subList(0, limit);
        }
        for (String key : keys) {
            selected.put(key, FirebaseDatabase.copy(children.get(key)));
        }
        return selected;
    }

    private boolean byKey() {
        return orderBy == null || orderBy.equals("$key");
    }

    private Object orderValue(Object value) {
        return orderBy.equals("$value") ? value : FirebaseDatabase.get(value, orderBy);
    }

    private int compare(String keyA, Object valueA, String keyB, Object valueB) {
        int c = byKey() ? 0 : compareValues(orderValue(valueA), orderValue(valueB));
        return c != 0 ? c : compareKeys(keyA, keyB);
    }

    private boolean inRange(String key, Object value) {
        if (byKey()) {
            return (start == null || compareKeys(key, (String) start) >= 0) && (end == null || compareKeys(key, (String) end) <= 0);
        }
        Object ordered = orderValue(value);
        return (start == null || compareValues(ordered, start) >= 0) && (end == null || compareValues(ordered, end) <= 0);
    }

    static int compareKeys(String a, String b) {
        Long intA = intKey(a), intB = intKey(b);
        if (intA != null && intB != null) {
            return intA.compareTo(intB);
        }
        if (intA != null || intB != null) {
            return intA != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    static Long intKey(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (Long) value : null;
    }

    private static int rank(Object value) {
        if (value == null) return 0;
        if (value instanceof Boolean) return (Boolean) value ? 2 : 1;
        if (value instanceof Number) return 3;
        if (value instanceof String) return 4;
        return 5;
    }

    private static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        return a instanceof String ? ((String) a).compareTo((String) b) : 0;
    }
}
