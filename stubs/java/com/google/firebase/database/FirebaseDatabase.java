// Stand-in for the Firebase Realtime Database client: a small in-memory database.
// The tree holds Long, Double, String, Boolean and HashMap<String, Object> (never empty) values. Every write
// also does the server's part the app reads but never writes (mapping/* post indexes, follower counts), then
// each live listener whose view changed gets its events, posted to the main looper as the real service does.
// The server's config is seeded from firebase/seed.json on the class path; a string there of the form
// "classpath:<name>" becomes the file:// URL of that class path resource.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;

public class FirebaseDatabase {

    static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static FirebaseDatabase instance;

    private HashMap<String, Object> root = new HashMap<>();
    private final List<Registration> registrations = new ArrayList<>();
    private final Random random = new Random();
    private final Set<String> deniedPaths = new HashSet<>();
    private final int[] lastPushRandom = new int[12];
    private long lastPushTime;

    /**
     * Needs no FirebaseApp; the real getInstance fails when the default app is not initialized.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
            instance.seed();
        }
        return instance;
    }

    /** Clears the tree, loads the seed again and drops every listener. */
    public static synchronized void resetForTests() {
        FirebaseDatabase db = getInstance();
        synchronized (db) {
            db.registrations.clear();
            db.root = new HashMap<>();
            db.deniedPaths.clear();
            db.seed();
        }
    }

    /** From now on refuses each write that touches path, as the server's security rules refuse one. */
    public static synchronized void denyWritesForTests(String path) {
        getInstance().deniedPaths.add(path);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /**
     * There is no connection to drop here, unlike the real client, which disconnects from the
     * server until goOnline.
     */
    public void goOnline() {
    }

    public void goOffline() {
    }

    private void seed() {
        try (InputStream in = FirebaseDatabase.class.getResourceAsStream("/firebase/seed.json")) {
            apply(Collections.singletonMap("", normalize(resolveResources(MAPPER.readValue(in, Object.class)), 0)));
        } catch (Exception e) {
            throw new IllegalStateException("cannot load firebase/seed.json", e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Object resolveResources(Object value) throws Exception {
        if (value instanceof Map) {
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                e.setValue(resolveResources(e.getValue()));
            }
        } else if (value instanceof String && ((String) value).startsWith("classpath:")) {
            URL resource = FirebaseDatabase.class.getResource("/" + ((String) value).substring("classpath:".length()));
            return "file://" + new File(resource.toURI()).getPath();
        }
        return value;
    }

    // ---- writes

    synchronized void update(DatabaseReference ref, Map<String, ?> values, final DatabaseReference.CompletionListener listener) {
        long now = System.currentTimeMillis();
        Map<String, Object> writes = new LinkedHashMap<>();
        for (Map.Entry<String, ?> e : values.entrySet()) {
            // Keys are not checked: characters Firebase forbids, such as '.', '#', '$', '[' or
            // ']', pass here, where the real client throws DatabaseException.
            writes.put(join(ref.path, e.getKey()), normalize(e.getValue(), now));
        }
        // A refused write changes nothing and no listener sees it, whereas the real client applies
        // it locally first, raising events, and reverts it when the server refuses.
        for (String path : writes.keySet()) {
            for (String denied : deniedPaths) {
                if (related(path, denied)) {
                    if (listener != null) {
                        post(() -> listener.onComplete(new DatabaseError("Permission denied"), ref));
                    }
                    return;
                }
            }
        }
        apply(writes);
        if (listener != null) {
            post(() -> listener.onComplete(null, ref));
        }
    }

    synchronized void transact(DatabaseReference ref, final Transaction.Handler handler) {
        // The handler runs once on a copy of the current value, while the real client may run it
        // again when the server holds a different value; the completion here always reports no
        // error and committed.
        MutableData data = new MutableData(copy(get(root, ref.path)));
        Transaction.Result result = handler.doTransaction(data);
        apply(Collections.singletonMap(ref.path, normalize(result.data.value, System.currentTimeMillis())));
        final DataSnapshot snapshot = new DataSnapshot(ref.getKey(), copy(get(root, ref.path)), null);
        post(() -> handler.onComplete(null, true, snapshot));
    }

    @SuppressWarnings("unchecked")
    private void apply(Map<String, Object> writes) {
        boolean postsMeta = false, followers = false;
        for (String path : writes.keySet()) {
            postsMeta |= related(path, "posts_meta");
            followers |= related(path, "followers");
        }
        Object oldMetas = postsMeta ? copy(get(root, "posts_meta")) : null;
        for (Map.Entry<String, Object> e : writes.entrySet()) {
            put(e.getKey(), e.getValue());
        }
        if (postsMeta) {
            mapPosts((Map<String, Object>) oldMetas, (Map<String, Object>) get(root, "posts_meta"));
        }
        if (followers) {
            countFollowers();
        }
        for (Registration registration : new ArrayList<>(registrations)) {
            registration.refresh(false);
        }
    }

    // The server's part: each post under posts_meta/{id} is indexed by time in mapping/all_posts_map/{id},
    // mapping/country_code_posts_map/{country_code}/{id} and mapping/users_posts_map/{userId}/{id} as
    // {timestamp}, and leaves them when it is removed or its "delete" flag becomes true.
    @SuppressWarnings("unchecked")
    private void mapPosts(Map<String, Object> before, Map<String, Object> after) {
        Set<String> ids = new HashSet<>();
        if (before != null) ids.addAll(before.keySet());
        if (after != null) ids.addAll(after.keySet());
        for (String id : ids) {
            Object was = before == null ? null : before.get(id);
            Object now = after == null ? null : after.get(id);
            if (Objects.equals(was, now)) {
                continue;
            }
            if (was instanceof Map) {
                for (String path : postMapPaths(id, (Map<String, Object>) was)) {
                    put(path, null);
                }
            }
            if (now instanceof Map && !Boolean.TRUE.equals(((Map<String, Object>) now).get("delete"))) {
                Object timestamp = ((Map<String, Object>) now).get("timestamp");
                for (String path : postMapPaths(id, (Map<String, Object>) now)) {
                    put(path, timestamp == null ? null : new HashMap<>(Collections.singletonMap("timestamp", timestamp)));
                }
            }
        }
    }

    private static List<String> postMapPaths(String id, Map<String, Object> meta) {
        List<String> paths = new ArrayList<>();
        paths.add("mapping/all_posts_map/" + id);
        Object countryCode = meta.get("country_code");
        if (countryCode instanceof String && !((String) countryCode).trim().isEmpty()) {
            paths.add("mapping/country_code_posts_map/" + countryCode + "/" + id);
        }
        if (meta.get("userId") instanceof String) {
            paths.add("mapping/users_posts_map/" + meta.get("userId") + "/" + id);
        }
        return paths;
    }

    // The server's part: followers/{uid}/followers_count and following_count equal the number of children of
    // followers/{uid}/followers and followers/{uid}/following.
    private void countFollowers() {
        Object all = get(root, "followers");
        if (!(all instanceof Map)) {
            return;
        }
        for (String uid : new ArrayList<>(castMap(all).keySet())) {
            for (String list : new String[]{"followers", "following"}) {
                Object children = get(root, "followers/" + uid + "/" + list);
                Long count = children instanceof Map ? (long) ((Map<?, ?>) children).size() : 0L;
                String countPath = "followers/" + uid + "/" + list + "_count";
                if (!count.equals(get(root, countPath))) {
                    put(countPath, count);
                }
            }
        }
    }

    private void put(String path, Object value) {
        Object result = put(root, path.isEmpty() ? new String[0] : path.split("/"), 0, value);
        root = result instanceof HashMap ? castMap(result) : new HashMap<>();
    }

    private static Object put(Object node, String[] segments, int i, Object value) {
        if (i == segments.length) {
            return value;
        }
        HashMap<String, Object> map = node instanceof HashMap ? castMap(node) : new HashMap<>();
        Object child = put(map.get(segments[i]), segments, i + 1, value);
        if (child == null) {
            map.remove(segments[i]);
        } else {
            map.put(segments[i], child);
        }
        return map.isEmpty() ? null : map;
    }

    // ---- listeners

    synchronized void listen(Query query, Object listener, boolean once) {
        Registration registration = new Registration(query, listener, once);
        if (!once) {
            registrations.add(registration);
        }
        registration.refresh(true);
    }

    synchronized void unlisten(Query query, Object listener) {
        for (Registration registration : new ArrayList<>(registrations)) {
            if (registration.listener == listener && registration.query.spec().equals(query.spec())) {
                registrations.remove(registration);
            }
        }
    }

    private synchronized boolean isActive(Registration registration) {
        return registration.once || registrations.contains(registration);
    }

    private class Registration {
        final Query query;
        final Object listener;
        final boolean once;
        Object last;

        Registration(Query query, Object listener, boolean once) {
            this.query = query;
            this.listener = listener;
            this.once = once;
        }

        @SuppressWarnings("unchecked")
        void refresh(boolean first) {
            Object node = get(root, query.path);
            if (listener instanceof ValueEventListener) {
                final DataSnapshot snapshot = query.snapshot(node);
                if (first || !Objects.equals(last, snapshot.value)) {
                    last = snapshot.value;
                    deliver(() -> ((ValueEventListener) listener).onDataChange(snapshot));
                }
                return;
            }
            // Reads are never refused, so onCancelled is never called. onChildMoved is never sent
            // either: a child whose place changes is reported only if its value changed, unlike
            // the real client.
            final ChildEventListener childListener = (ChildEventListener) listener;
            LinkedHashMap<String, Object> now = query.select(node);
            LinkedHashMap<String, Object> was = first ? new LinkedHashMap<>() : (LinkedHashMap<String, Object>) last;
            last = now;
            for (Map.Entry<String, Object> e : was.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue(), null);
                    deliver(() -> childListener.onChildRemoved(snapshot));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> e : now.entrySet()) {
                final DataSnapshot snapshot = new DataSnapshot(e.getKey(), e.getValue(), null);
                final String previousKey = previous;
                if (!was.containsKey(e.getKey())) {
                    deliver(() -> childListener.onChildAdded(snapshot, previousKey));
                } else if (!e.getValue().equals(was.get(e.getKey()))) {
                    deliver(() -> childListener.onChildChanged(snapshot, previousKey));
                }
                previous = e.getKey();
            }
        }

        private void deliver(final Runnable event) {
            post(() -> {
                if (isActive(this)) {
                    event.run();
                }
            });
        }
    }

    // ---- keys, paths and values

    synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now == lastPushTime) {
            // Same millisecond: count the random part up by one so keys stay in creation order.
            int i = lastPushRandom.length - 1;
            while (i >= 0 && lastPushRandom[i] == 63) {
                lastPushRandom[i--] = 0;
            }
            if (i >= 0) {
                lastPushRandom[i]++;
            }
        } else {
            for (int i = 0; i < lastPushRandom.length; i++) {
                lastPushRandom[i] = random.nextInt(64);
            }
        }
        lastPushTime = now;
        char[] key = new char[20];
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (now % 64));
            now /= 64;
        }
        for (int i = 0; i < lastPushRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        }
        return new String(key);
    }

    /** Joins two paths, dropping empty segments as the real client does ("a//b/" is "a/b"). */
    static String join(String base, String path) {
        StringBuilder joined = new StringBuilder();
        for (String segment : (base + "/" + path).split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return joined.toString();
    }

    private static boolean related(String a, String b) {
        return a.isEmpty() || b.isEmpty() || a.equals(b) || a.startsWith(b + "/") || b.startsWith(a + "/");
    }

    static Object get(Object node, String path) {
        for (String segment : path.split("/")) {
            if (segment.isEmpty()) {
                continue;
            }
            node = node instanceof Map ? ((Map<?, ?>) node).get(segment) : null;
        }
        return node;
    }

    static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        HashMap<String, Object> copy = new HashMap<>();
        for (Map.Entry<String, Object> e : castMap(value).entrySet()) {
            copy.put(e.getKey(), copy(e.getValue()));
        }
        return copy;
    }

    /**
     * Turns what the app writes into the tree's form: beans become maps (getters, as Firebase maps them),
     * lists become maps keyed "0", "1", ..., whole numbers become Long, ServerValue.TIMESTAMP becomes now,
     * and null or empty values disappear.
     */
    static Object normalize(Object value, long now) {
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Number) {
            double d = ((Number) value).doubleValue();
            if (value instanceof Double || value instanceof Float) {
                if (d != Math.rint(d) || Math.abs(d) > Long.MAX_VALUE) {
                    return d;
                }
            }
            return ((Number) value).longValue();
        }
        if (value instanceof List) {
            Map<String, Object> indexed = new LinkedHashMap<>();
            List<?> list = (List<?>) value;
            for (int i = 0; i < list.size(); i++) {
                indexed.put(Integer.toString(i), list.get(i));
            }
            return normalize(indexed, now);
        }
        if (value instanceof Map) {
            Map<?, ?> map = (Map<?, ?>) value;
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            HashMap<String, Object> node = new HashMap<>();
            for (Map.Entry<?, ?> e : map.entrySet()) {
                Object child = normalize(e.getValue(), now);
                if (child != null) {
                    node.put(String.valueOf(e.getKey()), child);
                }
            }
            return node.isEmpty() ? null : node;
        }
        // Beans go through Jackson, so Firebase annotations such as @Exclude and @PropertyName are
        // not honoured here, unlike the real client's mapper.
        return normalize(MAPPER.convertValue(value, Object.class), now);
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> castMap(Object map) {
        return (HashMap<String, Object>) map;
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
