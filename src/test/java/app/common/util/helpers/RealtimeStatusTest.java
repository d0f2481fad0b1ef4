package app.common.util.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.text.Html;

import org.elvarix.orariotreni.model.Realtime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The realtime state line and whether alarms can be set. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeStatusTest {

    private static String status(Realtime realtime) {
        return Html.fromHtml(Analytics.formatRealtimeStatus(RuntimeEnvironment.getApplication(), realtime)).toString();
    }

    @Test
    public void stateComesWithTheDelayOnceRunningOrAnnouncedLate() {
        Realtime realtime = new Realtime();
        assertEquals("Not departed yet", status(realtime));
        realtime.minutes = 5;
        assertEquals("Not departed yet, " + Html.fromHtml(Analytics.formatDelay(RuntimeEnvironment.getApplication(), realtime)), status(realtime));
        realtime.departed = true;
        assertEquals(Html.fromHtml(Analytics.formatDelay(RuntimeEnvironment.getApplication(), realtime)).toString(), status(realtime));
        realtime.arrived = true;
        assertTrue(status(realtime).startsWith("Arrived, "));
        realtime.cancelled = true;
        assertEquals("Cancelled", status(realtime));
    }

    @Test
    public void alarmsAreOfferedOnlyWhenAnAppTakesThem() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(Analytics.alarmAvailable());
        ResolveInfo editor = new ResolveInfo();
        editor.activityInfo = new ActivityInfo();
        editor.activityInfo.packageName = "org.example.alarms";
        editor.activityInfo.name = "AlarmEditor";
        Shadows.shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent("org.example.orariotreni.ADD_ALARM"), editor);
        assertTrue(Analytics.alarmAvailable());
    }
}
