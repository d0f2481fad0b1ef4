/*
 * Checks two trip actions of Analytics. showNearestSolution picks, from an unordered list, the
 * first solution leaving at or after a reference time and reports it in a dialog. setAlarm starts
 * the alarm editor with the trip's departure, or shows a toast when no enabled activity takes the
 * intent. The solution helper builds one-trip category R solutions from a fixed station, each
 * leaving at the given time and arriving an hour later.
 */
package app.common.util.helpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.example.orariotreni.alarms.AddAlarmActivity;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The trip actions of the results: nearest solution, alarm. */
@RunWith(RobolectricTestRunner.class)
public class TripActionsTest {

    private static Solution solution(String name, DateTime leaves) {
        Trip trip = new Trip();
        trip.train = new Train();
        trip.train.category = "R";
        trip.train.name = name;
        trip.from = "Milano Cadorna";
        trip.departureTime = leaves;
        trip.arrivalTime = leaves.plusHours(1);
        Solution solution = new Solution();
        solution.trips.add(trip);
        return solution;
    }

    @Test
    public void nearestSolutionIsTheFirstLeavingFromNowOrFromALaterDate() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DateTime now = new DateTime();
        // The departures are out of order: now+90, now-10 and now+30 minutes.
        List<Solution> solutions = List.of(solution("2", now.plusMinutes(90)), solution("1", now.minusMinutes(10)), solution("3", now.plusMinutes(30)));
        // The reference is two hours ago, yet train 1 (ten minutes ago) is not chosen. Counting
        // starts from now, so the first departure is train 3 at now+30.
        Analytics.showNearestSolution(activity, solutions, "Milano", "Como", now.minusHours(2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The message begins with the category, the train name and the departure as HH:mm.
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("R 3 leaves at " + now.plusMinutes(30).toString("HH:mm")));
        // A reference three hours ahead is later than every departure, so the dialog says there is
        // no solution.
        Analytics.showNearestSolution(activity, solutions, "Milano", "Como", now.plusHours(3));
        assertEquals(activity.getString(org.elvarix.treni_lite.R.string.nearest_solution_none),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void alarmGoesToTheEditorOrTellsThereIsNone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Fixed at today 08:15, so the time extra is "08:15" whatever the current time.
        Trip trip = solution("2345", new DateTime().withTime(8, 15, 0, 0)).trips.get(0);
        Analytics.setAlarm(activity, trip);
        Intent alarm = shadowOf(activity).getNextStartedActivity();
        // The intent is addressed by action rather than by class, and it carries the departure
        // time as HH:mm and the departure station.
        assertEquals("org.example.orariotreni.ADD_ALARM", alarm.getAction());
        assertEquals("08:15", alarm.getStringExtra("dep_time"));
        assertEquals("Milano Cadorna", alarm.getStringExtra("dep_station"));
        // without the alarm app
        activity.getPackageManager().setComponentEnabledSetting(new ComponentName(activity, AddAlarmActivity.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        // From here on, starting an intent that no enabled component resolves fails as it would on
        // a device. setAlarm must then answer with the alarm_unavailable toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        Analytics.setAlarm(activity, trip);
        assertEquals(activity.getString(org.elvarix.treni_lite.R.string.alarm_unavailable), ShadowToast.getTextOfLatestToast());
    }
}
