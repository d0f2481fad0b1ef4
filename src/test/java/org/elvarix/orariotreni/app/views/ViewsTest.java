/*
 * Checks three views: a context menu popup that hands its tag and the chosen item's id to a
 * listener and then closes, a popup with a text and an optional link that opens the link as a view
 * intent and closes, and a checkbox whose set colour fills its background and turns its text white
 * when checked. The anchor helper gives each popup an attached view that has been laid out.
 */
package org.elvarix.orariotreni.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private View anchor() {
        View anchor = new View(activity);
        activity.setContentView(anchor);
        shadowOf(Looper.getMainLooper()).idle();
        return anchor;
    }

    @Test
    public void contextMenuPopupHandsChosenItemIdToListener() {
        // Item ids 0 and 7 differ from positions 0 and 1, so the result tells an id from a
        // position.
        MenuBuilder menu = new MenuBuilder(activity);
        menu.add(0, 0, 0, "Share");
        menu.add(0, 7, 1, "Alarm");
        ContextMenuPopup popup = new ContextMenuPopup(activity, menu, anchor());
        final Object[] got = new Object[2];
        popup.setTag("row 3");
        popup.setMenuListener(new DetailsMenuListener() {
            @Override
            public void onMenuAction(ContextMenuPopup p, int action) {
                got[0] = p.getTag();
                got[1] = action;
            }
        });
        popup.show();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = popup.getListView();
        // Clicking position 1, the Alarm item, should deliver its id 7, not the position.
        list.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("row 3", got[0]);
        assertEquals(7, got[1]);
        // Choosing an item also dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void guaranteedPopupLinkOpensPageAndCloses() {
        new GuaranteedPopup(anchor(), "Refund if late", "https://example.org/guarantee").show();
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        // The content holds the text first and the link view second.
        ViewGroup content = (ViewGroup) window.getContentView();
        assertEquals("Refund if late", ((TextView) content.getChildAt(0)).getText().toString());
        // Clicking the link starts an ACTION_VIEW intent on the URL and then dismisses the window.
        content.getChildAt(1).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.org/guarantee", started.getDataString());
        assertFalse(window.isShowing());

        // Without a link the text alone closes the popup.
        new GuaranteedPopup(anchor(), "Help").show();
        window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        content = (ViewGroup) window.getContentView();
        // With no link only the text view is added, and clicking it closes the popup.
        assertEquals(1, content.getChildCount());
        content.getChildAt(0).performClick();
        assertFalse(window.isShowing());
    }

    @Test
    public void strokedCheckboxFillsWithItsColourWhenChecked() {
        StrokedCheckbox box = new StrokedCheckbox(activity);
        box.setColor(0xff0055bb);
        GradientDrawable background = (GradientDrawable) box.getBackground();
        // Unchecked, the text is in the set colour on a transparent fill.
        assertEquals(0xff0055bb, box.getCurrentTextColor());
        assertEquals(Color.TRANSPARENT, background.getColor().getDefaultColor());
        box.performClick();
        assertTrue(box.isChecked());
        // Checked, the colour moves to the fill and the text turns white.
        assertEquals(Color.WHITE, box.getCurrentTextColor());
        assertEquals(0xff0055bb, background.getColor().getDefaultColor());
        // A new colour set while checked repaints the fill at once.
        box.setColor(0xffcc0000);
        assertEquals(0xffcc0000, background.getColor().getDefaultColor());
    }
}
