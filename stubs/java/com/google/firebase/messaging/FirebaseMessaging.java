// Stand-in for FirebaseMessaging: no push backend here, so topic (un)subscriptions do nothing. One instance per
// running Application.
package com.google.firebase.messaging;

import android.app.ActivityThread;

public class FirebaseMessaging {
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

    public void subscribeToTopic(String topic) {}

    public void unsubscribeFromTopic(String topic) {}
}
