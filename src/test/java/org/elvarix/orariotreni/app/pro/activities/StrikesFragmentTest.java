/*
 * Drives the pro strikes screen under Robolectric. A first visit shows a region dialog, and a
 * second visit shows none. The list then narrows as the region filter and the hide-revoked menu
 * item change it. A fake calendar handler is then registered so that a row's menu can start an
 * insert-event intent, whose title and times are checked along with the share intent.
 */
package org.elvarix.orariotreni.app.pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StrikesFragmentTest extends ScreenTest {
    /**
     * The four expected row titles, compared with each row's tvTitle text.
     */
    private static final String FS = "Sciopero nazionale del personale del Gruppo FS";
    private static final String TRENORD = "Sciopero del personale Trenord";
    private static final String ITALO = "Sciopero del personale di bordo Italo";
    private static final String EAV = "Sciopero EAV di 4 ore";

    /** The titles once the list holds that many strikes. */
    private static List<String> titles(ListView list, int count) throws InterruptedException {
        // Waits for the adapter to exist and hold exactly count rows. With an exact count, a list
        // still showing its old, larger contents after a filter change does not pass.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // Each row is built fresh with a null convertView, so the titles come from the
            // adapter's data rather than from views the ListView already laid out.
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tvTitle)).getText().toString());
        }
        return titles;
    }

    /** The toolbar's menu button, which opens the screen's popup menu. */
    private View menuButton() {
        // R.id.menu uses an action view, so clicks must go to that view rather than the menu item;
        // choose() is handed this view.
        return ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu).getActionView();
    }

    @Test
    public void firstVisitAsksForRegionsOnceAndTheListFollowsTheFilterAndTheMenu() throws Exception {
        pro();
        openFromDrawer(14, 10);
        AlertDialog regions = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(regions.isShowing());
        // Dismissing the first dialog with the negative button is expected to record the regions
        // question as answered.
        regions.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // The latest-dialog record is cleared here, so the null check after the second opening
        // proves that no new dialog appeared, rather than reading the old one.
        ShadowDialog.reset();
        Fragment strikes = openFromDrawer(14, 10);
        assertNull(ShadowDialog.getLatestDialog());
        ListView list = strikes.getView().findViewById(R.id.list);
        // With no region chosen, all four strikes are listed.
        assertEquals(Arrays.asList(ITALO, FS, TRENORD, EAV), titles(list, 4));

        choose(menuButton(), 2); // the regions: Campania left out
        regions = (AlertDialog) ShadowDialog.getLatestDialog();
        // Clicking index 3 toggles that region off in the multi-choice list, and the positive
        // button applies the choice, which drops the last title.
        regions.getListView().performItemClick(null, 3, 3);
        regions.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(Arrays.asList(ITALO, FS, TRENORD), titles(list, 3));
        choose(menuButton(), 1); // hide the revoked strikes
        // Hiding revoked strikes also removes the first title, so that strike is a revoked one in
        // the served data.
        assertEquals(Arrays.asList(FS, TRENORD), titles(list, 2));

        // a row's menu: into the calendar (once there is a calendar app), or shared
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "org.example.calendar";
        calendar.activityInfo.name = "NewEvent";
        // Robolectric's package manager resolves no intent by default, so a handler for
        // ACTION_INSERT on the events URI is added before the row's calendar item is used.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI), calendar);
        // Row 0 now holds the first remaining title; item 0 of its menu starts the calendar
        // insert.
        choose(list.getAdapter().getView(0, null, list).findViewById(R.id.btMenu), 0);
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(FS, event.getStringExtra(CalendarContract.Events.TITLE));
        // The start is six days after today in Rome, at 21:00 Rome time, so the check holds in any
        // host zone. For example, if the run is on 1 March, the event starts 7 March 21:00 and
        // ends 8 March 21:00, one day later at the same local time.
        ZonedDateTime start = LocalDate.now(ZoneId.of("Europe/Rome")).plusDays(6).atTime(21, 0).atZone(ZoneId.of("Europe/Rome"));
        assertEquals(start.toInstant().toEpochMilli(), event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(start.plusDays(1).toInstant().toEpochMilli(), event.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        choose(list.getAdapter().getView(0, null, list).findViewById(R.id.btMenu), 1);
        // The started intent wraps the share intent in EXTRA_INTENT, as a chooser does, so the
        // send intent is unwrapped first.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FS, share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Trenitalia · Nazionale"));
    }
}
