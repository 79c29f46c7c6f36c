// Stand-in for Firebase Realtime Database (not the real SDK): a path in the in-memory store.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    List<String> path() {
        return path;
    }

    public DatabaseReference child(String childPath) {
        List<String> segments = new ArrayList<>(path);
        segments.addAll(FirebaseDatabase.split(childPath));
        return new DatabaseReference(database, segments);
    }

    // A child with a new unique key; keys sort in push order.
    public DatabaseReference push() {
        return child(database.nextKey());
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    // A Map becomes child nodes, null removes, anything else is stored as a leaf.
    public void setValue(Object value) {
        database.write(this, value);
    }

    // Stand-in only: a synchronous read of the data stored now (for code in the same JVM).
    public DataSnapshot snapshot() {
        return database.read(this);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        deliver(listener);
    }

    // Called now and after each later change at or under this path, on the main thread.
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener);
        deliver(listener);
        return listener;
    }

    void deliver(final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot());
            }
        });
    }
}
