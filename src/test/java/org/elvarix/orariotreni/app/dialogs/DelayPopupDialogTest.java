/*
 * Checks DelayPopupDialog for a train that departed and is 8 minutes late. The popup is shown from
 * a plain activity with a fragment as its target, and it builds one delay view. Its comment list
 * is expected to fill with two comments from the backend, which arrive later. Its more button must
 * start TrainDetailsActivity with showComments set, dismiss the popup and pass the request code to
 * the target fragment.
 */
package org.elvarix.orariotreni.app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.activities.TrainDetailsActivity;
import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The popup of a late train: its delay, the riders' comments from the backend and the way to the details. */
@RunWith(RobolectricTestRunner.class)
public class DelayPopupDialogTest extends ScreenTest {

    @Test
    public void aDelayedTripShowsItsStateAndCommentsAndOpensTheComments() throws Exception {
        Trip trip = new Trip();
        trip.train = new Train();
        trip.train.name = "9513";
        trip.train.agency = "trenitalia";
        // The departure is set relative to now, so the test does not depend on when it runs.
        trip.departureTime = new DateTime().minusHours(1);
        trip.realtime = new Realtime();
        trip.realtime.departed = true;
        trip.realtime.minutes = 8;
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Results results = new Results();
        // commitNow adds the fragment at once, so it exists before it is set as the popup's
        // target.
        activity.getSupportFragmentManager().beginTransaction().add(results, "results").commitNow();
        DelayPopupDialog popup = DelayPopupDialog.newInstance(trip);
        popup.setTargetFragment(results, 0);
        popup.show(activity.getSupportFragmentManager(), "delay");
        // Idling lets the pending show transaction run, so the popup's view exists before it is
        // inspected.
        idle();

        assertEquals(1, ((ViewGroup) popup.getView().findViewById(R.id.vDelay)).getChildCount());
        ListView comments = popup.getView().findViewById(R.id.list);
        // The comments come in after the popup is shown, so the test waits for an adapter instead
        // of asserting at once.
        waitUntil(() -> comments.getAdapter() != null);
        assertEquals(2, comments.getAdapter().getCount());

        popup.getView().findViewById(R.id.btMore).performClick();
        idle();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertTrue(details.getBooleanExtra("showComments", false));
        // Once the details are opened, the popup is no longer added, meaning it dismissed itself.
        assertFalse(popup.isAdded());
        // The target fragment's onActivityResult must have received request code 5443 from the
        // popup.
        assertEquals(5443, results.request);
    }

    /** The fragment that opened the popup, told when it closes. */
    public static class Results extends Fragment {
        /**
         * Holds the last request code passed to onActivityResult; it stays 0 until the popup
         * reports back.
         */
        int request;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            request = requestCode;
        }
    }
}
