/*
 * Tests the region filter dialog of the strikes list against the "strikes_filter" integer
 * preference. Each list item follows one bit of that integer: from the asserts, item 0 is bit 0x2,
 * item 6 is 0x80 and item 19 is 0x100000, so item i is bit 1 << (i + 1). Ticks change nothing
 * until OK, which stores the new mask and calls the change callback once; Cancel drops the ticks.
 */
package org.elvarix.orariotreni.app.pro.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FilterDialogTest {

    /**
     * Counts calls of the dialog's change callback across both openings; it is a field so the
     * lambda can increment it.
     */
    private int changes;

    /**
     * After show(), the main looper is idled so the dialog is really shown before it is fetched as
     * the latest dialog.
     */
    private AlertDialog open(FragmentActivity activity) {
        new FilterDialog(activity, () -> changes++).show();
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void ticksFollowTheRegionBitsAndOnlyOkStoresThem() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AppPreferences prefs = AppPreferences.getInstance(activity);
        // all regions but Veneto (0x100000), plus the untested bit 0x1
        prefs.putInt("strikes_filter", 0x0FFFFF);

        AlertDialog dialog = open(activity);
        ListView list = dialog.getListView();
        // Bit 0x2 is set in 0x0FFFFF, so item 0 starts ticked; bit 0x100000 is clear, so item 19
        // starts unticked.
        assertTrue(list.isItemChecked(0));
        assertFalse(list.isItemChecked(19));
        list.performItemClick(null, 6, 6);   // Lazio off
        list.performItemClick(null, 19, 19); // Veneto on
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // 0x0FFFFF with Veneto's 0x100000 added gives 0x1FFFFF, and taking Lazio's 0x80 away gives
        // 0x1FFF7F, the value OK must store.
        assertEquals((0x1FFFFF & ~0x80), prefs.getInt("strikes_filter", 0));
        assertEquals(1, changes);

        dialog = open(activity);
        // Reopening reads the stored mask, so Lazio starts unticked; ticking it and pressing
        // Cancel must leave both the mask and the callback count unchanged.
        assertFalse(dialog.getListView().isItemChecked(6));
        dialog.getListView().performItemClick(null, 6, 6);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals((0x1FFFFF & ~0x80), prefs.getInt("strikes_filter", 0));
        assertEquals(1, changes);
    }
}
