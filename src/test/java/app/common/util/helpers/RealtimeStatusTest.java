/*
 * Checks the HTML state line that Analytics.formatRealtimeStatus builds from a Realtime object,
 * and checks that alarmAvailable follows whether the alarm activity is enabled. The status helper
 * renders that HTML to plain text, so the expected strings carry no markup.
 */
package app.common.util.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.Html;

import org.elvarix.orariotreni.model.Realtime;
import org.example.orariotreni.alarms.AddAlarmActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The realtime state line and whether alarms can be set. */
@RunWith(RobolectricTestRunner.class)
public class RealtimeStatusTest {

    private static String status(Realtime realtime) {
        return Html.fromHtml(Analytics.formatRealtimeStatus(RuntimeEnvironment.getApplication(), realtime)).toString();
    }

    @Test
    public void stateComesWithTheDelayOnceRunningOrAnnouncedLate() {
        Realtime realtime = new Realtime();
        // A fresh Realtime has no delay and no flags set, so only the state shows.
        assertEquals("Not departed yet", status(realtime));
        realtime.minutes = 5;
        // With a delay but not yet departed, the text from formatDelay follows the state after a
        // comma.
        assertEquals("Not departed yet, " + Html.fromHtml(Analytics.formatDelay(RuntimeEnvironment.getApplication(), realtime)), status(realtime));
        realtime.departed = true;
        // Once departed, the state word is dropped and only the delay text remains.
        assertEquals(Html.fromHtml(Analytics.formatDelay(RuntimeEnvironment.getApplication(), realtime)).toString(), status(realtime));
        realtime.arrived = true;
        assertTrue(status(realtime).startsWith("Arrived, "));
        // Cancelled overrides every other flag and hides the delay.
        realtime.cancelled = true;
        assertEquals("Cancelled", status(realtime));
    }

    @Test
    public void alarmsAreOfferedOnlyWhenAnAppTakesThem() {
        Context context = RuntimeEnvironment.getApplication();
        // AddAlarmActivity is enabled in the test app, so an activity that takes alarms is found.
        assertTrue(Analytics.alarmAvailable());
        // without the alarm app
        context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, AddAlarmActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // Disabling that one component is enough to make alarmAvailable return false.
        assertFalse(Analytics.alarmAvailable());
    }
}
