/*
 * Exercises MainActivity through the ScreenTest helpers: drawer navigation, the strikes
 * notification entry, rebuilding under an expired licence, and what a first start and a later
 * start show. Drawer items are tapped in the order they were put into a LinkedHashMap, so each
 * step starts from the screen the previous one left. Startup behaviour depends on preferences
 * written before the activity is built: first_run, the stored app version and the time of the last
 * update check. Robolectric advances no frames by itself, so the drawer's slide is stepped by hand
 * and delayed work is released by idling the main looper.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import app.common.util.helpers.AnalyticsTest;
import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.pro.activities.StrikesFragment;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends ScreenTest {

    @Test
    public void eachDrawerItemOpensItsScreenAndProItemsShowTheTeaserWhenFree() {
        // The screen shown at start is the timetable.
        assertEquals(TimetableFragment.class, openFromDrawer().getClass());

        // Insertion order is kept, and item 1 goes last so the loop also checks the way back to
        // the timetable from another screen.
        Map<Integer, Class<?>> screens = new LinkedHashMap<Integer, Class<?>>();
        screens.put(2, SavedTimetablesFragment.class);
        screens.put(3, SearchTrainFragment.class);
        screens.put(4, StationPickerFragment.class);
        // Items 5, 6, 7 and 14 are pro-only, so the free build answers each of them with the
        // teaser.
        screens.put(5, GoProFragment.class);
        screens.put(6, GoProFragment.class);
        screens.put(7, GoProFragment.class);
        screens.put(8, SettingsFragment.class);
        screens.put(9, ContactsFragment.class);
        screens.put(14, GoProFragment.class);
        screens.put(1, TimetableFragment.class);
        for (Map.Entry<Integer, Class<?>> screen : screens.entrySet()) {
            Fragment shown = tapDrawerItem(screen.getKey());
            assertNotNull("drawer item " + screen.getKey(), shown);
            assertEquals("drawer item " + screen.getKey(), screen.getValue(), shown.getClass());
        }
    }

    @Test
    public void strikesNotificationOpensTheStrikesList() {
        // The showStrikes extra makes the activity open the strikes list in the container instead
        // of the timetable.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new android.content.Intent(context, MainActivity.class).putExtra("showStrikes", true))
                .setup().get();
        idle();
        assertEquals(StrikesFragment.class, activity.getSupportFragmentManager().findFragmentById(R.id.container).getClass());
    }

    @Test
    public void theRebuiltScreenStillShowsTheTimetableFormAlsoAfterTheLicenceRetry() {
        // The test unlock provider is registered under the unlock app's authority with an expired
        // status, so the licence check fails and the activity offers a retry dialog.
        Robolectric.setupContentProvider(AnalyticsTest.UnlockProvider.class, "com.example.orariotreni.unlock.provider");
        AnalyticsTest.UnlockProvider.status = "expired";
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // recreate rebuilds the activity as a configuration change would; the timetable form must
        // still be there afterwards.
        controller.recreate();
        idle();
        assertNotNull(controller.get().findViewById(R.id.btDeparture));
        AlertDialog retry = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.pro_check_license), message(retry));
        // Pressing retry runs the check again; both the form and the timetable title must survive
        // it.
        retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(controller.get().findViewById(R.id.btDeparture));
        assertEquals(context.getString(R.string.menu_search_timetable), controller.get().getSupportActionBar().getTitle());
    }

    /** Whether the drawer is open once its slide has run (Robolectric draws no frames: they are stepped here). */
    private static boolean slidOpen(DrawerLayout drawer, View menu) {
        // Fifty steps of 16 ms give about 800 ms of simulated frames, with computeScroll moving
        // the drawer's slide forward at each step.
        for (int i = 0; i < 50; i++) {
            drawer.computeScroll();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return drawer.isDrawerOpen(menu);
    }

    @Test
    public void firstStartGreetsOpensTheDrawerAndOffersANewerVersion() throws Exception {
        // With the installed version set to 8.8.0, the update dialog later lists the changes of
        // both 8.9.0 and 8.9.1.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = "8.8.0";
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawerLayout);
        View menu = activity.findViewById(R.id.drawerMenu);
        // Right after setup the drawer is still closed; it opens only once another second of
        // looper time has passed.
        assertFalse(slidOpen(drawer, menu));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(slidOpen(drawer, menu));
        assertEquals(context.getString(R.string.welcome_message), message(ShadowDialog.getShownDialogs().get(0)));

        // The update dialog comes second, after the welcome dialog, once the update check has
        // answered.
        waitUntil(() -> ShadowDialog.getShownDialogs().size() == 2);
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("8.9.0: Tickets kept offline.\n8.9.1: Clearer help pages and themes for the whole app.", message(update));
        // Its positive button opens the store page of this package.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("https://play.google.com/store/apps/details?id=" + context.getPackageName(),
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void laterStartShowsANewVersionsChangesAndChecksForUpdatesOnlyEveryHalfHour() {
        // A later start: not the first run, stored version 8.9.0, and the last update check 20
        // minutes ago, which is under the half hour.
        prefs.putBoolean("first_run", false);
        prefs.putString("app_version", "8.9.0");
        prefs.putLong("updates_last_check", System.currentTimeMillis() - 20 * 60 * 1000);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A later start has no greeting, so the drawer stays closed even after the idle.
        assertFalse(slidOpen(activity.findViewById(R.id.drawerLayout), activity.findViewById(R.id.drawerMenu)));
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(context.getString(R.string.changelog), message(ShadowDialog.getLatestDialog()));
        // Loader 0 is absent because the last check is too recent for another one.
        assertNull(activity.getSupportLoaderManager().getLoader(0));
    }
}
