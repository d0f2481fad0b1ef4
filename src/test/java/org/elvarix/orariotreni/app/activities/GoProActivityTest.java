/*
 * Checks the free build's two upgrade paths. The first is the teaser reached from drawer item 5,
 * whose button opens the store page of the paid app with a referrer. The second is the purchase
 * activity: after a purchase that does not go through, the screen stays usable, nothing is
 * unlocked and the activity neither finishes nor reports success, and its store button still links
 * the paid app.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import app.common.util.helpers.Analytics;
import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GoProActivityTest extends ScreenTest {

    @Test
    public void theTeaserTellsWhatProGivesAndLinksTheProApp() {
        // Drawer item 5 is a pro-only entry, so the free build shows the teaser with the tickets
        // title and description.
        View teaser = openFromDrawer(5).getView();
        assertEquals(context.getString(R.string.menu_tickets), main.getTitle().toString());
        assertEquals(context.getString(R.string.description_tickets), ((TextView) teaser.findViewById(R.id.tvDescription)).getText().toString());
        teaser.findViewById(R.id.btPro).performClick();
        // The referrer sits URL-encoded inside the store link, which is why its equals sign
        // appears as %3D.
        assertEquals("https://play.google.com/store/apps/details?id=org.example.trainpro&referrer=utm_source%3Dorario_treni_lite",
                shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void aPurchaseTheStoreLeavesUnpaidKeepsTheAppFree() {
        GoProActivity activity = Robolectric.buildActivity(GoProActivity.class).setup().get();
        activity.findViewById(R.id.btPro).performClick();
        // Runs the queued main-looper work so the purchase result and its dialog are delivered
        // before the checks.
        idle();
        // The dialog reports the store's response code together with its name.
        assertEquals("The purchase did not go through (1: canceled)",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The main view is shown again and the spinner hidden, so the user can try again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mainView).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        assertFalse(Analytics.isPro());
        assertFalse(activity.isFinishing());
        // RESULT_CANCELED is also the result an activity reports when setResult was never called.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());

        activity.findViewById(R.id.btStore).performClick();
        assertEquals("http://play.google.com/store/apps/details?id=org.example.trainpro",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
