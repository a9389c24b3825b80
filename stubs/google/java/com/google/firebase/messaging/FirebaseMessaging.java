// Stand-in for Firebase's FirebaseMessaging, not the real library.
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

/** Keeps the subscribed topics; tests read them through getTopics(). */
public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private static final Set<String> TOPICS = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public static Set<String> getTopics() {
        return TOPICS;
    }

    public void subscribeToTopic(String topic) {
        TOPICS.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        TOPICS.remove(topic);
    }
}
