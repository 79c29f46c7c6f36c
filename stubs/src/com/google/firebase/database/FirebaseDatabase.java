// Stand-in for Firebase Realtime Database (not the real SDK): one small in-memory store per JVM,
// thread-safe, with nodes as sorted maps and leaves as plain values. Nothing leaves the process.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps all data in one in-memory tree under this object's lock, and after each write posts a
 * fresh snapshot to every listener whose path lies on or under the written path.
 */
public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private Object root; // null, a leaf, or a TreeMap<String, Object>
    private final List<DatabaseReference> listenedRefs = new ArrayList<>();
    private final List<ValueEventListener> listeners = new ArrayList<>();
    private long lastMillis;
    private long counter;

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, split(path));
    }

    synchronized String nextKey() {
        lastMillis = Math.max(lastMillis, System.currentTimeMillis());
        // Keys here are 15 characters (nine base-36 digits of time, six of a counter), while the
        // real SDK makes 20-character push IDs from a timestamp and random characters.
        return pad(Long.toString(lastMillis, 36), 9) + pad(Long.toString(counter++, 36), 6);
    }

    synchronized DataSnapshot read(DatabaseReference ref) {
        return new DataSnapshot(ref.getKey(), copy(get(root, ref.path())));
    }

    void write(DatabaseReference ref, Object value) {
        List<DatabaseReference> changed = new ArrayList<>();
        List<ValueEventListener> toCall = new ArrayList<>();
        synchronized (this) {
            root = put(root, ref.path(), 0, toNode(value));
            for (int i = 0; i < listenedRefs.size(); i++) {
                List<String> a = listenedRefs.get(i).path();
                List<String> b = ref.path();
                int n = Math.min(a.size(), b.size());
                if (a.subList(0, n).equals(b.subList(0, n))) {
                    changed.add(listenedRefs.get(i));
                    toCall.add(listeners.get(i));
                }
            }
        }
        for (int i = 0; i < changed.size(); i++) {
            changed.get(i).deliver(toCall.get(i));
        }
    }

    synchronized void listen(DatabaseReference ref, ValueEventListener listener) {
        listenedRefs.add(ref);
        listeners.add(listener);
    }

    static List<String> split(String path) {
        List<String> segments = new ArrayList<>();
        if (path != null) {
            for (String s : Arrays.asList(path.split("/"))) {
                if (!s.isEmpty()) {
                    segments.add(s);
                }
            }
        }
        return segments;
    }

    static Object get(Object node, List<String> path) {
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    // Deep copy: nodes become new TreeMaps, leaves are kept.
    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) node).entrySet()) {
            out.put((String) entry.getKey(), copy(entry.getValue()));
        }
        return out;
    }

    // Turns a value into stored form; empty nodes are absent (null).
    private static Object toNode(Object value) {
        // Lists and plain objects stay single leaves here; the real SDK turns them into child
        // nodes.
        if (!(value instanceof Map)) {
            return value;
        }
        TreeMap<String, Object> out = new TreeMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            Object child = toNode(entry.getValue());
            if (child != null) {
                out.put(String.valueOf(entry.getKey()), child);
            }
        }
        return out.isEmpty() ? null : out;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        TreeMap<String, Object> map = node instanceof TreeMap ? (TreeMap<String, Object>) node : new TreeMap<String, Object>();
        Object child = put(map.get(path.get(i)), path, i + 1, value);
        if (child == null) {
            map.remove(path.get(i));
        } else {
            map.put(path.get(i), child);
        }
        return map.isEmpty() ? null : map;
    }

    private static String pad(String s, int width) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < width; i++) {
            sb.append('0');
        }
        return sb.append(s).toString();
    }
}
