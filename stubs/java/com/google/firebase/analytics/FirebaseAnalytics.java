// Stands in for Firebase Analytics: keeps the events and user properties it is given, for tests to read.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Pair<String, Bundle>> events = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();
    private boolean enabled = true;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    // Sessions are not tracked here.
    public void setMinimumSessionDuration(long milliseconds) {
    }

    public void setSessionTimeoutDuration(long milliseconds) {
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (enabled) events.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    public synchronized void setUserProperty(String name, String value) {
        if (!enabled) return;
        if (value == null) userProperties.remove(name);
        else userProperties.put(name, value);
    }

    /** For tests: the events logged so far, oldest first. */
    public synchronized List<Pair<String, Bundle>> loggedEvents() {
        return new ArrayList<>(events);
    }

    /** For tests: the user properties set now. */
    public synchronized Map<String, String> userProperties() {
        return new HashMap<>(userProperties);
    }
}
