// Stands in for Firebase Cloud Messaging's topic subscriptions: keeps the subscribed topics for tests to read.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Any topic name is accepted and the returned task is already finished, while Firebase Cloud
     * Messaging checks the name and finishes only after the server answers.
     */
    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return done();
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
        return done();
    }

    /** For tests: the topics subscribed now. */
    public Set<String> subscribedTopics() {
        synchronized (topics) {
            return new LinkedHashSet<>(topics);
        }
    }

    private static Task<Void> done() {
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }
}
