// Stand-in for Firebase Remote Config. One instance per running Application (a new one when the Application
// changes, e.g. in each Robolectric test). No backend: only setFetchedValues (a test's call) supplies values that a
// fetch then makes ready to activate.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private static Object owner;
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> server;
    private Map<String, String> fetched;

    public static synchronized FirebaseRemoteConfig getInstance() {
        Object app = ActivityThread.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseRemoteConfig();
            owner = app;
        }
        return instance;
    }

    /** The values the next fetch returns (stand-in for the console; null for none). */
    public void setFetchedValues(Map<String, String> values) {
        server = values == null ? null : new HashMap<>(values);
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) value = defaults.get(key);
        return value == null ? "" : value;
    }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public void setDefaults(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {}

    /** Makes the last fetched values active; false when none were waiting. */
    public boolean activateFetched() {
        if (fetched == null) return false;
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    /** Completes successfully on the main looper after the caller returns. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Task<Void> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (server != null) fetched = new HashMap<>(server);
            task.complete(null);
        });
        return task;
    }
}
