/*
 * Builds a drawer of three top rows, the middle one a group with two children. It checks how
 * MenuAdapter's row count and positions change as the group is toggled, that setSelected opens the
 * group holding the chosen id, and what each row view shows. Positions given to toggleExpanded,
 * getItem and getView are visible rows, so an open group's children push later rows down.
 */
package org.elvarix.orariotreni.app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The drawer's rows: groups open and close in place, a selected sub-entry keeps its group open. */
@RunWith(RobolectricTestRunner.class)
public class MenuAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Closed, the rows are Search at 0, the News group at 1 and Settings at 2. News holds ids 10
     * and 11. The last constructor flag is the one the third test shows as the pro mark.
     */
    private MenuAdapter menu() {
        MenuAdapter adapter = new MenuAdapter(context);
        adapter.add(new DrawerItem(1, "Search", R.drawable.ic_search, false, false));
        DrawerItem news = new DrawerItem(14, "News", R.drawable.ic_news, false, false);
        news.addChild(new DrawerItem(10, "Strikes", 0, false, false));
        news.addChild(new DrawerItem(11, "Trenitalia", 0, false, false));
        adapter.add(news);
        adapter.add(new DrawerItem(8, "Settings", R.drawable.ic_gear_40, true, false));
        return adapter;
    }

    @Test
    public void aGroupOpensAndClosesInPlaceAndAnEntryRowDoesNot() {
        MenuAdapter adapter = menu();
        assertEquals(3, adapter.getCount());
        // Opening the group at 1 puts its children at 2 and 3 and moves Settings to 4, so the
        // count goes from 3 to 5.
        adapter.toggleExpanded(1);
        assertEquals(5, adapter.getCount());
        assertEquals(10, adapter.getItem(2).id);
        assertEquals(8, adapter.getItem(4).id);
        // Position 2 is now a child row, and toggling it changes nothing.
        adapter.toggleExpanded(2);
        assertEquals(5, adapter.getCount());
        // Closing the group removes its children, and Settings is back at 2.
        adapter.toggleExpanded(1);
        assertEquals(3, adapter.getCount());
        assertEquals(8, adapter.getItem(2).id);
    }

    @Test
    public void selectingASubEntryOpensItsGroupAndRowsShowTheirEntry() {
        MenuAdapter adapter = menu();
        // Selecting child 11 opens News without any toggle, so the child shows at row 3.
        adapter.setSelected(11);
        assertEquals(11, adapter.getSelectedId());
        assertEquals(11, adapter.getItem(3).id);

        FrameLayout parent = new FrameLayout(context);
        // A null convertView makes the adapter build a new row, and the row's tag is its
        // DrawerItem.
        View child = adapter.getView(3, null, parent);
        assertSame(adapter.getItem(3), child.getTag());
        // Row 3, the group's last child, hides its divider, while row 4, the next top-level entry,
        // shows it.
        assertEquals(View.GONE, child.findViewById(R.id.vDivider).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(4, null, parent).findViewById(R.id.vDivider).getVisibility());
        assertEquals(View.VISIBLE, adapter.getView(1, null, parent).findViewById(R.id.tvExpand).getVisibility());
    }

    @Test
    public void aLockedEntryShowsTheProMark() {
        MenuAdapter adapter = new MenuAdapter(context);
        // Only the entry with the last flag set shows tvPro. The other row has it GONE.
        adapter.add(new DrawerItem(5, "Tickets", R.drawable.ic_ticket, false, true));
        adapter.add(new DrawerItem(2, "Saved", R.drawable.ic_save, false, false));
        FrameLayout parent = new FrameLayout(context);
        assertEquals(View.VISIBLE, adapter.getView(0, null, parent).findViewById(R.id.tvPro).getVisibility());
        assertEquals(View.GONE, adapter.getView(1, null, parent).findViewById(R.id.tvPro).getVisibility());
    }
}
