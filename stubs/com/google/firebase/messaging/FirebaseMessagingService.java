package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Firebase Cloud Messaging's FirebaseMessagingService (Google's push service, not
 * served here): the service that receives pushed messages. A message arrives as a start intent
 * (action com.google.firebase.MESSAGING_EVENT) whose extra "from" names the sender and whose other
 * string extras are the data; each one reaches onMessageReceived.
 */
public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            Map<String, String> data = new HashMap<>();
            Bundle extras = intent.getExtras();
            if (extras != null) {
                for (String key : extras.keySet()) {
                    Object value = extras.get(key);
                    if (!"from".equals(key) && value instanceof String) {
                        data.put(key, (String) value);
                    }
                }
            }
            onMessageReceived(new RemoteMessage(intent.getStringExtra("from"), data));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    /** Called for each message; subclasses handle the ones they know. */
    public void onMessageReceived(RemoteMessage message) {
        Log.d("FirebaseMessaging", "message from " + message.getFrom() + ": " + message.getData());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
