/*
 * Turns strike messages from Firebase Cloud Messaging into a local notification. Each message is
 * checked against the user's on/off setting and the date of the last strike message handled. Its
 * comma-separated localities are then tested against the stored region filter. If any locality
 * matches, it posts one notification that opens MainActivity with "showStrikes" set. Every
 * message, handled or not, is also passed to the superclass.
 */
package org.elvarix.orariotreni.app.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.elvarix.orariotreni.app.activities.MainActivity;
import org.elvarix.orariotreni.app.pro.activities.StrikesFragment;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;

public class FirebaseNotificationService extends FirebaseMessagingService

{
    @Override
    public final void onMessageReceived(RemoteMessage remoteMessage) {
        // Only messages whose getFrom() value contains "strikes" are handled here; all others go
        // straight to the superclass.
        if(remoteMessage.getFrom().contains("strikes")) {
            final AppPreferences preferences = AppPreferences.getInstance(this);
            // The "strikes_notification" preference defaults to true, so users who never changed
            // it get these alerts.
            if(preferences.getBoolean("strikes_notification", true)) {
                final Map<String, String> data = remoteMessage.getData();
                String lastNotification = preferences.getString("last_strikes_notification", "");
                String date = data.get("date");
                // A message whose "date" equals the last stored date is dropped, so repeats for
                // the same date notify once. An empty stored value or a missing date always goes
                // through.
                if(lastNotification.isEmpty() || date == null || !lastNotification.equals(date)){
                    // The date is stored before the region check, so a message for that date
                    // counts as seen even when no notification is shown.
                    preferences.putString("last_strikes_notification", date);

                    // The region filter comes from "strikes_filter", and 2097150 is the value used
                    // when it has never been set.
                    int regions = AppPreferences.getInstance(FirebaseNotificationService.this).getInt("strikes_filter", 2097150);
                    // A message without "localities" gives an empty array, so found stays false
                    // and nothing is posted.
                    String[] localities = data.containsKey("localities") ? data.get("localities").split(",") : new String[] {};
                    boolean found = false;
                    for(String locality : localities) {
                        // The loop sets found but does not stop at the first match; later
                        // localities cannot clear it.
                        if(StrikesFragment.matchesRegionFilter(regions, locality)) {
                            found = true;
                        }
                    }
                    if(found) {
                        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // On Android 8 and later the "strikes" channel is created before
                            // posting, because notifications there must belong to a channel.
                            notificationManager.createNotificationChannel(new NotificationChannel("strikes", getString(R.string.strikes), NotificationManager.IMPORTANCE_DEFAULT));
                        }
                        Intent intent = new Intent(FirebaseNotificationService.this, MainActivity.class);
                        intent.putExtra("showStrikes", true);
                        // NEW_TASK is needed to start an activity from a service context, and
                        // CLEAR_TASK makes MainActivity start fresh in that task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                        // Request code 0 and FLAG_CANCEL_CURRENT replace any earlier strike
                        // PendingIntent, so the tap always carries the current extras.
                        PendingIntent contentIntent = PendingIntent.getActivity(FirebaseNotificationService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

                        Notification note = new NotificationCompat.Builder(FirebaseNotificationService.this, "strikes")
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setSmallIcon(R.drawable.ic_logo)
                                .setContentTitle(getString(R.string.app_name))
                                .setContentText(getString(R.string.strikes_notification))
                                .setContentIntent(contentIntent)
                                .setAutoCancel(true)
                                .setColor(0xFF669900)
                                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                                .build();
                        // A fixed tag and id mean a newer strike notification replaces the one
                        // already shown instead of adding another.
                        notificationManager.notify("strikes:tomorrow", 0, note);
                    }
                }

            }
        }

        // The superclass gets the message on every path, whether or not a notification was shown.
        super.onMessageReceived(remoteMessage);
    }

}
