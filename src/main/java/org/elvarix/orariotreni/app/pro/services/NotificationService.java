/*
 * Removes a posted notification on request. For the "cancelNotification" action it cancels the
 * notification named by the "notificationTag" and "notificationId" extras, which
 * TrainNotificationService attaches to its dismiss button.
 */
package org.elvarix.orariotreni.app.pro.services;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;

public class NotificationService extends IntentService {

    public NotificationService() {
        super("OrarioTreniNotificationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if ("cancelNotification".equals(action)) {
            String tag = intent.getStringExtra("notificationTag");
            // A missing id extra falls back to 0.
            int id = intent.getIntExtra("notificationId", 0);
            NotificationManagerCompat.from(this).cancel(tag, id);
        }
    }
}
