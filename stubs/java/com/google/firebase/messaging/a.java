// Stand-in for FirebaseMessaging (obfuscated name a; FirebaseMessaging extends it): topic (un)subscriptions are
// only recorded in a set.
package com.google.firebase.messaging;

import java.util.HashSet;
import java.util.Set;

public class a {
    private final Set<String> topics = new HashSet<>();

    /** getInstance */
    public static a a() { return FirebaseMessaging.getInstance(); }

    /** subscribeToTopic */
    public void a(String topic) { topics.add(topic); }

    /** unsubscribeFromTopic */
    public void b(String topic) { topics.remove(topic); }

    /** The topics subscribed to so far. */
    public Set<String> getTopics() { return topics; }
}
