/*
 * Feeds ProviderAdapter a mixed list: a HeaderItem, two plain strings and a SeparatorItem. Only
 * the string entries are enabled and get the click listener, and headers and separators use view
 * types other than the entries'. Each clicked entry view hands its list position as the tag, also
 * after a view is reused for another entry.
 */
package org.elvarix.orariotreni.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderAdapterTest {

    @Test
    public void onlyEntriesAreClickableAndCarryTheirPosition() {
        // The activity is run through setup so that rows are inflated with a real activity
        // context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The listener records each clicked view's tag in click order.
        final List<Object> clicked = new ArrayList<>();
        ProviderAdapter adapter = new ProviderAdapter(activity,
                new ArrayList<Object>(Arrays.asList(new HeaderItem("News"), "Notizie", "Comunicati", new SeparatorItem())),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        clicked.add(v.getTag());
                    }
                });
        FrameLayout parent = new FrameLayout(activity);

        View header = adapter.getView(0, null, parent);
        assertEquals("News", ((TextView) header).getText().toString());
        // The header row gets no click listener at all, not just a disabled one.
        assertFalse(header.hasOnClickListeners());
        assertFalse(adapter.isEnabled(0));
        assertFalse(adapter.isEnabled(3));
        assertTrue(adapter.isEnabled(1));
        // Different view types keep ListView from handing a header or separator view back as
        // convertView for an entry.
        assertNotEquals(adapter.getItemViewType(0), adapter.getItemViewType(1));
        assertNotEquals(adapter.getItemViewType(3), adapter.getItemViewType(1));

        View entry = adapter.getView(1, null, parent);
        // Clicking the entry at position 1 records 1.
        entry.performClick();
        // a recycled row takes the text and position of its new entry
        TextView second = (TextView) adapter.getView(2, entry, parent);
        assertEquals("Comunicati", second.getText().toString());
        second.performClick();
        // The second tag is 2, not 1, so the reused view's tag was updated when it was bound
        // again.
        assertEquals(Arrays.<Object>asList(1, 2), clicked);
    }
}
