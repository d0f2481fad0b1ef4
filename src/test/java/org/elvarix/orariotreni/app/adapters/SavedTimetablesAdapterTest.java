/*
 * Gives SavedTimetablesAdapter a heading string and one TimetableDAO. The string becomes a plain
 * text row. The timetable row shows "from - to" as its title and hands the timetable as the tag
 * from both its open and delete buttons to the one listener. When setItems is given GROUP_ROUTE,
 * the route is already the heading, so the row hides its title.
 */
package org.elvarix.orariotreni.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.app.activities.SavedTimetablesLoader;
import org.elvarix.orariotreni.db.TimetableDAO;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SavedTimetablesAdapterTest {

    @Test
    public void rowsCarryTheirTimetableAndShowTheRouteOnlyOutsideRouteGroups() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<View> clicked = new ArrayList<>();
        // A single listener takes both buttons' clicks, and the test tells them apart only by
        // click order.
        SavedTimetablesAdapter adapter = new SavedTimetablesAdapter(activity, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicked.add(v);
            }
        });
        TimetableDAO table = TimetableDAO.build("Milano", "Roma", new DateTime(2024, 5, 10, 8, 0), false, null);
        // The second argument to setItems is the grouping. Here it is 0, which leaves the title
        // shown.
        adapter.setItems(new ArrayList<Object>(Arrays.asList("May 2024", table)), 0);
        FrameLayout parent = new FrameLayout(activity);

        assertEquals("May 2024", ((TextView) adapter.getView(0, null, parent)).getText().toString());
        View row = adapter.getView(1, null, parent);
        TextView title = (TextView) row.findViewById(R.id.tvTitle);
        assertEquals("Milano - Roma", title.getText().toString());
        assertEquals(View.VISIBLE, title.getVisibility());
        // The open button is clicked first and delete second, and both must hand the same
        // TimetableDAO instance.
        row.findViewById(R.id.btItem).performClick();
        row.findViewById(R.id.btDelete).performClick();
        assertEquals(2, clicked.size());
        assertSame(table, clicked.get(0).getTag());
        assertSame(table, clicked.get(1).getTag());

        // grouped by route the route is the group's title, so the row shows the date alone
        adapter.setItems(new ArrayList<Object>(Arrays.asList("Milano - Roma", table)), SavedTimetablesLoader.GROUP_ROUTE);
        // The row built earlier is passed as convertView, so the title must be hidden again on a
        // reused view, not only on a new one.
        assertEquals(View.GONE, adapter.getView(1, row, parent).findViewById(R.id.tvTitle).getVisibility());
    }
}
