// Stand-in for FirebaseMessaging (real name); members in the obfuscated a. One instance per running Application.
package com.google.firebase.messaging;

import android.app.ActivityThread;

public class FirebaseMessaging extends a {
    private static FirebaseMessaging instance;
    private static Object owner;

    public static synchronized FirebaseMessaging getInstance() {
        Object app = ActivityThread.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseMessaging();
            owner = app;
        }
        return instance;
    }

    public static FirebaseMessaging a() { return getInstance(); }
}
