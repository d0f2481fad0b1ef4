package org.elvarix.orariotreni.app.pro.activities;

import static org.elvarix.orariotreni.app.activities.TrainDetailsActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import app.common.util.helpers.Analytics;
import org.elvarix.orariotreni.app.activities.MainActivity;
import org.elvarix.orariotreni.app.adapters.DrawerItem;
import org.elvarix.treni_lite.R;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The alarms screen from the drawer on a pro install without the alarm app. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void freeAgain() {
        Analytics.saveLicense(context, Analytics.LICENSE_NONE);
        Analytics.refreshProState(context);
    }

    @Test
    public void withoutTheAlarmAppTheEmptyViewTellsHowToSetOne() throws Exception {
        Analytics.saveLicense(context, "account");
        Analytics.refreshProState(context);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = activity.findViewById(R.id.drawerList);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            if (row.getTag() instanceof DrawerItem && ((DrawerItem) row.getTag()).id == 7) {
                activity.onItemClick(drawer, row, 0, 0);
            }
        }
        waitFor(() -> activity.findViewById(R.id.emptyView) != null && activity.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.gridView).getVisibility());
        assertEquals(activity.getString(R.string.empty_alarms),
                ((TextView) activity.findViewById(R.id.emptyView).findViewById(R.id.text)).getText().toString());
        assertEquals(activity.getString(R.string.menu_alarms), activity.getTitle().toString());
    }
}
