// Stand-in for Firebase Remote Config (obfuscated name a; FirebaseRemoteConfig extends it), both name sets.
// No backend: only setFetchedValues (a test's call) supplies values that a fetch then makes ready to activate.
package com.google.firebase.a;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.HashMap;
import java.util.Map;

public class a {
    private final Map<String, String> defaults = new HashMap<>();
    private final Map<String, String> active = new HashMap<>();
    private Map<String, String> server;
    private Map<String, String> fetched;

    /** getInstance */
    public static FirebaseRemoteConfig a() { return FirebaseRemoteConfig.getInstance(); }

    /** The values the next fetch returns (stand-in for the console; null for none). */
    public void setFetchedValues(Map<String, String> values) {
        server = values == null ? null : new HashMap<>(values);
    }

    public String getString(String key) {
        String value = active.get(key);
        if (value == null) value = defaults.get(key);
        return value == null ? "" : value;
    }

    public String a(String key) { return getString(key); }

    public boolean getBoolean(String key) {
        String value = getString(key);
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    public boolean b(String key) { return getBoolean(key); }

    public void setDefaults(Map<String, Object> values) {
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            if (entry.getValue() != null) defaults.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
    }

    public void a(Map<String, Object> values) { setDefaults(values); }

    public void setConfigSettings(FirebaseRemoteConfigSettings settings) {}

    public void a(e settings) {}

    /** Makes the last fetched values active; false when none were waiting. */
    public boolean activateFetched() {
        if (fetched == null) return false;
        active.putAll(fetched);
        fetched = null;
        return true;
    }

    public boolean b() { return activateFetched(); }

    /** Completes successfully on the main looper after the caller returns. */
    public Task<Void> fetch(long cacheExpirationSeconds) {
        Task<Void> task = new Task<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (server != null) fetched = new HashMap<>(server);
            task.complete(null);
        });
        return task;
    }

    public com.google.android.gms.b.e<Void> a(long cacheExpirationSeconds) { return fetch(cacheExpirationSeconds); }
}
