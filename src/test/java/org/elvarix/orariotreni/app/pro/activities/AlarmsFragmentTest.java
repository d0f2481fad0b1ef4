package org.elvarix.orariotreni.app.pro.activities;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The alarms screen from the drawer on a pro install without the alarm app. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsFragmentTest extends ScreenTest {

    @Test
    public void withoutTheAlarmAppTheEmptyViewTellsHowToSetOne() throws Exception {
        pro();
        View screen = openFromDrawer(7).getView();
        waitUntil(() -> screen.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.gridView).getVisibility());
        assertEquals(main.getString(R.string.empty_alarms),
                ((TextView) screen.findViewById(R.id.emptyView).findViewById(R.id.text)).getText().toString());
        assertEquals(main.getString(R.string.menu_alarms), main.getTitle().toString());
    }
}
