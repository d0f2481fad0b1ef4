/*
 * Checks a container that keeps a 40-pixel button centred on the bottom edge of a list's header or
 * of an anchor view, but never above a set margin from its top. Each test places content and the
 * button through show, then hands the container a list or an anchor, and reads where the button is
 * drawn after the main looper has run layout and pending callbacks. The list test also checks that
 * scroll events are passed on to a listener set on the container.
 */
package org.elvarix.orariotreni.app.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SynchronizedListContainerTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final SynchronizedListContainer container = new SynchronizedListContainer(activity);
    private final View button = new View(activity);

    /** The button's centre in the container, as drawn. */
    private float buttonCentre() {
        // Idling the main looper first runs pending layout and scroll callbacks, so the position
        // read is current.
        shadowOf(Looper.getMainLooper()).idle();
        // Top plus translation is where the button is drawn and half its height gives the centre,
        // e.g. top 0, translation 180 and height 40 give 200.
        return button.getTop() + button.getTranslationY() + button.getHeight() / 2f;
    }

    /**
     * The content fills the container and the button is added after it, so it is drawn on top; a
     * margin of 30 is the highest the button's centre may rise.
     */
    private void show(View content) {
        container.addView(content, new FrameLayout.LayoutParams(-1, -1));
        container.addView(button, new FrameLayout.LayoutParams(40, 40));
        container.setMargin(30);
        container.setSynchronizedView(button);
        activity.setContentView(container);
    }

    @Test
    public void buttonFollowsListHeaderUpToMargin() {
        ListView list = new ListView(activity);
        View header = new View(activity);
        header.setLayoutParams(new AbsListView.LayoutParams(-1, 200));
        list.addHeaderView(header);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 50; i++) rows.add("row " + i);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        // A one-element array lets the anonymous listener count calls, as it can only capture
        // effectively final locals.
        final int[] scrolls = new int[1];
        show(list);
        container.setListView(list);
        container.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                scrolls[0]++;
            }
        });
        // The 200-pixel header starts at the list's top, so its bottom and the button's centre are
        // at 200.
        assertEquals(200, buttonCentre(), 0.5f);

        list.scrollListBy(120);
        // Scrolling 120 lifts the header's bottom to 80 and the button follows.
        assertEquals(80, buttonCentre(), 0.5f);
        // Past the margin the button stops, also once the header has left the list.
        list.scrollListBy(100);
        // Another 100 would put the header's bottom at -20, so the button stays at the margin of
        // 30.
        assertEquals(30, buttonCentre(), 0.5f);
        list.scrollListBy(1500);
        assertEquals(30, buttonCentre(), 0.5f);
        // Back at the first row the button returns to the header's bottom.
        list.setSelection(0);
        assertEquals(200, buttonCentre(), 0.5f);
        // Each of the four scroll steps should reach the outer listener at least once.
        assertTrue(scrolls[0] >= 4);
    }

    @Test
    public void buttonFollowsAnchorWhenItChangesSize() {
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        View spacer = new View(activity);
        View anchor = new View(activity);
        column.addView(spacer, new LinearLayout.LayoutParams(-1, 50));
        column.addView(anchor, new LinearLayout.LayoutParams(-1, 150));
        show(column);
        container.setAnchorView(anchor);
        assertEquals(200, buttonCentre(), 0.5f);

        anchor.getLayoutParams().height = 250;
        anchor.requestLayout();
        // The anchor grows to 250 under the 50-pixel spacer, so its bottom and the button move to
        // 300.
        assertEquals(300, buttonCentre(), 0.5f);
        ViewGroup.LayoutParams params = spacer.getLayoutParams();
        // Spacer 0 and anchor 10 put the anchor's bottom at 10, above the margin, so the button
        // stops at 30; one layout request on the spacer lays out both changes.
        params.height = 0;
        anchor.getLayoutParams().height = 10;
        spacer.requestLayout();
        assertEquals(30, buttonCentre(), 0.5f);
    }
}
