/*
 * Starts the purchase base activity with only an outward solution in its intent, then checks that
 * it keeps that solution, has no return one, shows the form page with the site's web area hidden,
 * and keeps the screen on.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.elvarix.orariotreni.model.Solution;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PurchaseBaseActivityTest {

    @Test
    public void purchaseScreenShowsTheFormKeptOnWithTheSolutionsOfTheIntent() {
        Solution outward = new Solution();
        outward.price = "12,50";
        // Only the outward solution is put in the intent, so the return solution must come back
        // null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PurchaseBaseActivity.class).putExtra("outwardSolution", outward);
        PurchaseBaseActivity activity = Robolectric.buildActivity(PurchaseBaseActivity.class, intent).setup().get();
        assertEquals("12,50", activity.getOutwardSolution().price);
        assertNull(activity.getReturnSolution());
        // the form shows, the site's web area waits hidden
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pageContainer).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.vWeb).getVisibility());
        // FLAG_KEEP_SCREEN_ON is one bit among the window flags, so it is tested by masking rather
        // than by equality.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }
}
