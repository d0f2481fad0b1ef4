package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

/**
 * Stands in for Firebase Cloud Messaging's RemoteMessage (Google's push service, not served
 * here): a pushed message, the topic or sender it came from and its data.
 */
public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data != null ? data : Collections.<String, String>emptyMap();
    }

    /** The sender, or "/topics/NAME" for a message sent to a topic. */
    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }
}
