// Stands in for Firebase Cloud Messaging's RemoteMessage: a push message a test builds and hands to the service.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;
    private final long sentTime;
    private final Notification notification;

    public RemoteMessage(Map<String, String> data, long sentTime, Notification notification) {
        this.data = data == null ? Collections.emptyMap() : data;
        this.sentTime = sentTime;
        this.notification = notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
