/*
 * Tests the service action that dismisses one pinned train notification, chosen by tag and id
 * together. Two notifications share id 7 and differ only by tag. An intent with another action
 * must cancel nothing, and "cancelNotification" must cancel only the notification whose tag and id
 * match.
 */
package org.elvarix.orariotreni.app.pro.services;

import static org.junit.Assert.assertEquals;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The Dismiss action of a pinned train. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {

    @Test
    public void cancelRemovesTheNotificationOfItsTagAndIdOnly() {
        Context context = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification note = new Notification();
        // Both use id 7, so only the tag tells them apart.
        manager.notify("train:Trenord:R", 7, note);
        manager.notify("train:Italo:ITA", 7, note);
        // onHandleIntent is called directly on the created service, so each intent is handled at
        // once on the test thread.
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();

        // The tag and id match, but the action differs, so both notifications remain.
        service.onHandleIntent(new Intent("somethingElse").putExtra("notificationTag", "train:Trenord:R").putExtra("notificationId", 7));
        assertEquals(2, Shadows.shadowOf(manager).size());
        service.onHandleIntent(new Intent("cancelNotification").putExtra("notificationTag", "train:Trenord:R").putExtra("notificationId", 7));
        assertEquals(1, Shadows.shadowOf(manager).size());
        // The notification under the other tag is untouched and is still the same object.
        assertEquals(note, Shadows.shadowOf(manager).getNotification("train:Italo:ITA", 7));
    }
}
