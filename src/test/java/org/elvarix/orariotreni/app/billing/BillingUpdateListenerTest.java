/*
 * Checks BillingUpdateListener, which turns a reported purchase list into the saved licence. A
 * failed query, a list without a PRO product, or an empty list leaves the licence at none and the
 * app not PRO. An OK list holding either "pro_donation" or "pro_standard" saves "inapp", even over
 * an unlock licence. tearDown saves the none licence and refreshes the PRO state, so later tests
 * start free.
 */
package org.elvarix.orariotreni.app.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import app.common.util.helpers.Analytics;
import java.util.Arrays;
import java.util.Collections;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The purchase restore at the start: an owned PRO product brings back the "inapp" licence. */
@RunWith(RobolectricTestRunner.class)
public class BillingUpdateListenerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final BillingUpdateListener restore = new BillingUpdateListener(context);

    @After
    public void tearDown() {
        Analytics.saveLicense(context, Analytics.LICENSE_NONE);
        // The PRO state is refreshed after saving, so isPro agrees with the licence just reset.
        Analytics.refreshProState(context);
    }

    @Test
    public void anUnpaidStoreAFailureOrAnotherProductLeaveTheAppFree() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering with a helper on the default service first feeds the listener that store's
        // empty answer, and the licence must still be none afterwards.
        new BillingHelper(activity, Analytics.getBillingKey()).setListener(restore);
        // A PRO product in the list does not count when the result is not OK.
        restore.onPurchasesUpdated(BillingHelper.REMOTE_ERROR, Arrays.asList("pro_standard"));
        restore.onPurchasesUpdated(BillingHelper.OK, Arrays.asList("tickets_pack"));
        restore.onPurchasesUpdated(BillingHelper.OK, Collections.<String>emptyList());
        assertEquals(Analytics.LICENSE_NONE, Analytics.getLicense(context));
        assertFalse(Analytics.isPro());
    }

    @Test
    public void eitherOwnedProProductRestoresTheInappLicenceAlsoOverAnUnlockOne() {
        restore.onPurchasesUpdated(BillingHelper.OK, Arrays.asList("pro_donation"));
        assertEquals("inapp", Analytics.getLicense(context));
        assertTrue(Analytics.isPro());

        Analytics.saveLicense(context, Analytics.LICENSE_UNLOCK);
        // Products that are not PRO are ignored, and one PRO product anywhere in the list is
        // enough.
        restore.onPurchasesUpdated(BillingHelper.OK, Arrays.asList("other", "pro_standard"));
        assertEquals("inapp", Analytics.getLicense(context));
    }
}
