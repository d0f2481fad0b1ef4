/*
 * Checks, under Robolectric, that binding a list and a box stacked in one frame pads the list's
 * top by the box's height and slides the box up as the list scrolls down, back down as it scrolls
 * up, and no further up than its own height.
 */
package org.elvarix.orariotreni.app.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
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
public class SearchListBinderTest {

    @Test
    public void boxLeavesWithScrollingDownAndComesBackWithScrollingUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        ListView list = new ListView(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 50; i++) rows.add("row " + i);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, rows));
        LinearLayout box = new LinearLayout(activity);
        frame.addView(list, new FrameLayout.LayoutParams(-1, -1));
        frame.addView(box, new FrameLayout.LayoutParams(-1, 100));
        new SearchListBinder().bind(list, box);
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle();
        // After layout the list's top padding equals the box's 100-pixel height, so the first row
        // is not covered, and the box has not moved yet.
        assertEquals(100, list.getPaddingTop());
        assertEquals(0, box.getTranslationY(), 0.1f);

        // The box's translation follows the scroll: 30 gives -30, 10 more gives -40, and 15 back
        // gives -25.
        list.scrollListBy(30);
        assertEquals(-30, box.getTranslationY(), 0.1f);
        list.scrollListBy(10);
        assertEquals(-40, box.getTranslationY(), 0.1f);
        list.scrollListBy(-15);
        assertEquals(-25, box.getTranslationY(), 0.1f);
        // A 600-pixel scroll would give -625, but the box stops at -100, its full height.
        list.scrollListBy(600);
        assertEquals(-100, box.getTranslationY(), 0.1f);
    }
}
