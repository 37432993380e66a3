// Stand-in for Firebase Realtime Database (not served here): a path in FirebaseDatabase's tree.
package com.google.firebase.database;

import com.google.gson.Gson;

public class DatabaseReference {

    private static long lastPushTime;
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** A child under a new key; later keys sort after earlier ones. */
    public DatabaseReference push() {
        synchronized (DatabaseReference.class) {
            lastPushTime = Math.max(lastPushTime + 1, System.currentTimeMillis());
            return child("-" + lastPushTime);
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    public void setValue(Object value) {
        FirebaseDatabase.getInstance().set(path, new Gson().toJsonTree(value));
    }

    public void addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().addListener(listener, path);
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().removeListener(listener);
    }
}
