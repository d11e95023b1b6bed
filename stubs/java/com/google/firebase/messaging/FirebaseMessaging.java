// Stand-in for FirebaseMessaging: topic (un)subscriptions are only recorded in a set. One instance per running
// Application.
package com.google.firebase.messaging;

import android.app.ActivityThread;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private static Object owner;
    private final Set<String> topics = new HashSet<>();

    public static synchronized FirebaseMessaging getInstance() {
        Object app = ActivityThread.currentApplication();
        if (instance == null || owner != app) {
            instance = new FirebaseMessaging();
            owner = app;
        }
        return instance;
    }

    public void subscribeToTopic(String topic) { topics.add(topic); }

    public void unsubscribeFromTopic(String topic) { topics.remove(topic); }

    /** The topics subscribed to so far. */
    public Set<String> getTopics() { return topics; }
}
