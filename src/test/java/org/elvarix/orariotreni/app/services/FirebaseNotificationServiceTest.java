/*
 * Tests how pushed strike messages turn into a notification. push() sends a messaging intent with
 * the sender topic, date and localities to the service. A message is notified only if it comes
 * from the strikes topic, its date has not been notified before, one locality falls in a region
 * enabled in "strikes_filter", and "strikes_notification" is not off. The context and prefs come
 * from ScreenTest.
 */
package org.elvarix.orariotreni.app.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.activities.MainActivity;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class FirebaseNotificationServiceTest extends ScreenTest {

    /** A message pushed from that topic, as the messaging service receives it. */
    private void push(String from, String date, String localities) {
        // Builds the intent as the messaging service receives it; startCommand(0, 1) runs
        // onStartCommand with flags 0 and start id 1.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", from).putExtra("date", date).putExtra("localities", localities);
        Robolectric.buildService(FirebaseNotificationService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void aStrikeInTheChosenRegionsIsNotifiedOncePerDate() {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        ShadowNotificationManager notifications = shadowOf(manager);
        push("/topics/strikes", "2030-03-07", "Napoli,Roma");
        // The notification is posted under tag "strikes:tomorrow" with id 0.
        Notification note = notifications.getNotification("strikes:tomorrow", 0);
        assertEquals(context.getString(R.string.strikes_notification), note.extras.getString(Notification.EXTRA_TEXT));
        // Tapping it opens MainActivity with showStrikes set to true.
        Intent open = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("showStrikes", false));

        manager.cancelAll();
        // cancelAll removes the earlier notification, yet the same date again shows nothing, so
        // each date is notified at most once.
        push("/topics/strikes", "2030-03-07", "Milano");
        assertEquals(0, notifications.size());
        // Lazio and Campania left out of the regions
        prefs.putInt("strikes_filter", 2097150 & ~0x80 & ~0x10);
        push("/topics/strikes", "2030-03-08", "Roma,Napoli");
        assertEquals(0, notifications.size());
        // A message from any topic other than strikes is ignored, even with a new date and an
        // enabled region.
        push("/topics/news", "2030-03-09", "Milano");
        assertEquals(0, notifications.size());
        // One locality in an enabled region is enough, even if another is filtered out.
        push("/topics/strikes", "2030-03-09", "Roma,Milano");
        assertEquals(1, notifications.size());

        // turned off in the settings
        manager.cancelAll();
        prefs.putBoolean("strikes_notification", false);
        push("/topics/strikes", "2030-03-10", "Milano");
        assertEquals(0, notifications.size());
    }
}
