// Stand-in for FirebaseRemoteConfig (real name); all members live in com.google.firebase.a.a. One instance per
// running Application (a new one when the Application changes, e.g. in each Robolectric test).
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;

public class FirebaseRemoteConfig extends com.google.firebase.a.a {
    private static FirebaseRemoteConfig instance;
    private static Object owner;

    public static synchronized FirebaseRemoteConfig getInstance() {
        Object app = ActivityThread.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseRemoteConfig();
            owner = app;
        }
        return instance;
    }
}
