package com.google.firebase.messaging;

import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/**
 * Stands in for Firebase Cloud Messaging's FirebaseMessaging (Google's push service, not served
 * here): keeps the topics this app instance is subscribed to. Nothing pushes to them here.
 */
public class FirebaseMessaging {

    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private final Set<String> topics = new HashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public synchronized void subscribeToTopic(String topic) {
        if (topics.add(topic)) {
            Log.i(TAG, "subscribed to " + topic);
        }
    }

    public synchronized void unsubscribeFromTopic(String topic) {
        if (topics.remove(topic)) {
            Log.i(TAG, "unsubscribed from " + topic);
        }
    }
}
