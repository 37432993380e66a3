// Stand-in for Firebase Realtime Database (not served here): one in-memory JSON tree for the
// process. Value listeners hear, on the main thread, of every change at, above or below their path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    /**
     * The tree lives only in memory; Firebase also syncs it with its servers.
     */
    private final JsonObject root = new JsonObject();
    /**
     * One path per listener, so adding it again moves it; Firebase lets one listener watch several
     * references.
     */
    private final Map<ValueEventListener, String> listeners = new ConcurrentHashMap<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }

    synchronized void set(String path, JsonElement value) {
        JsonObject parent = root;
        String[] keys = path.split("/");
        for (int i = 0; i < keys.length - 1; i++) {
            if (!(parent.get(keys[i]) instanceof JsonObject)) {
                parent.add(keys[i], new JsonObject());
            }
            parent = parent.getAsJsonObject(keys[i]);
        }
        parent.add(keys[keys.length - 1], value);
        for (Map.Entry<ValueEventListener, String> entry : listeners.entrySet()) {
            if (isWithin(path, entry.getValue()) || isWithin(entry.getValue(), path)) {
                tell(entry.getKey(), entry.getValue());
            }
        }
    }

    synchronized JsonElement get(String path) {
        JsonElement value = root;
        for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
            value = value instanceof JsonObject ? ((JsonObject) value).get(key) : null;
        }
        return value == null ? null : value.deepCopy();
    }

    void addListener(ValueEventListener listener, String path) {
        listeners.put(listener, path);
        tell(listener, path);
    }

    void removeListener(ValueEventListener listener) {
        listeners.remove(listener);
    }

    private void tell(ValueEventListener listener, String path) {
        mainHandler.post(() -> {
            if (path.equals(listeners.get(listener))) {
                listener.onDataChange(new DataSnapshot(get(path)));
            }
        });
    }

    private static boolean isWithin(String path, String ancestor) {
        return ancestor.isEmpty() || path.equals(ancestor) || path.startsWith(ancestor + "/");
    }
}
