/*
 * Checks that clicking a HelpButton shows a PopupWindow whose content view holds, as its first
 * child, a TextView with the android:text attribute's value. That value can be literal text or a
 * string resource reference, which is resolved.
 */
package org.elvarix.orariotreni.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpButtonTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Builds the button from an attribute set holding only text, makes it the activity's content
     * and clicks it. It then takes the latest popup from Robolectric's shadow of the application,
     * asserts that it is showing, and returns its text.
     */
    private String popupTextAfterClick(String text) {
        HelpButton button = new HelpButton(activity, Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, text).build());
        activity.setContentView(button);
        button.performClick();
        PopupWindow window = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(window.isShowing());
        return ((TextView) ((ViewGroup) window.getContentView()).getChildAt(0)).getText().toString();
    }

    @Test
    public void clickShowsTheHelpTextLiteralOrFromResources() {
        assertEquals("Tap a row to see its stops", popupTextAfterClick("Tap a row to see its stops"));
        // A "@string/" reference is resolved to the app's string resource rather than shown as
        // written.
        assertEquals("Treni Lite", popupTextAfterClick("@string/app_name"));
    }
}
