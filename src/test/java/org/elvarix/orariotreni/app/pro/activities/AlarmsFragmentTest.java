/*
 * Exercises the alarms screen, drawer entry 7, on a pro install. With no alarms, the empty view
 * shows its hint and the grid stays hidden. To create alarms, setAlarm long-presses a train on a
 * station board, runs the action mode's Alarm item and launches the resulting intent in
 * AddAlarmActivity. cards then flattens each card of the grid into one string so the whole screen
 * can be compared at once. Alarms are set before the screen is opened, because the grid shows
 * whatever is stored when it loads, and deleting one is checked by waiting for the grid to shrink.
 */
package org.elvarix.orariotreni.app.pro.activities;

import static org.elvarix.orariotreni.app.activities.TrainDetailsActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.view.ActionMode;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.treni_lite.R;
import org.example.orariotreni.alarms.AddAlarmActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The alarms screen from the drawer on a pro install, with the alarm app's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AlarmsFragmentTest extends ScreenTest {

    @Test
    public void withoutAlarmsTheEmptyViewTellsHowToSetOne() throws Exception {
        pro();
        View screen = openFromDrawer(7).getView();
        // The screen fills in asynchronously, so the test polls until the empty view appears and
        // only then checks that the grid is gone.
        waitUntil(() -> screen.findViewById(R.id.emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.gridView).getVisibility());
        assertEquals(main.getString(R.string.empty_alarms),
                ((TextView) screen.findViewById(R.id.emptyView).findViewById(R.id.text)).getText().toString());
        assertEquals(main.getString(R.string.menu_alarms), main.getTitle().toString());
    }

    /** Holds the train on the board's tab and taps Alarm; the alarm app takes the intent and answers. */
    private void setAlarm(StationDetails board, int tab, String train) throws Exception {
        ((ViewPager) board.findViewById(R.id.pager)).setCurrentItem(tab);
        // Changing tab starts a new load, so the list is read only after the board stops loading.
        waitUntil(() -> !board.loading);
        ListView list = board.findViewById(tab == 0 ? R.id.list : R.id.list2);
        List<String> trains = texts(list, R.id.tvTrain);
        // The index in the train texts is shifted by the number of adapter rows that gave no train
        // text. For example, with 5 rows and 4 trains, the train at index 2 is adapter row 3.
        list.getAdapter().getView(trains.indexOf(train) + list.getAdapter().getCount() - trains.size(), null, list)
                .findViewById(R.id.vItem).performLongClick();
        // The action mode lives in a private field, so it is read by reflection and its Alarm item
        // is fed straight to the click handler.
        ActionMode mode = ReflectionHelpers.getField(board, "actionMode");
        board.onActionItemClicked(mode, mode.getMenu().findItem(R.id.alarm));
        Intent alarm = shadowOf(board).getNextStartedActivity();
        // The alarm intent must resolve to AddAlarmActivity. That activity is then run with the
        // intent, and it has to finish with RESULT_OK for the alarm to count as set.
        assertEquals(AddAlarmActivity.class.getName(), alarm.resolveActivity(context.getPackageManager()).getClassName());
        assertEquals(Activity.RESULT_OK, shadowOf(Robolectric.buildActivity(AddAlarmActivity.class, alarm).setup().get()).getResultCode());
    }

    /** Each card's title with its rows' train, station and time. */
    private static List<String> cards(ViewGroup grid) {
        List<String> cards = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            StringBuilder card = new StringBuilder(((TextView) grid.getChildAt(i).findViewById(R.id.tvTitle)).getText());
            ViewGroup rows = grid.getChildAt(i).findViewById(R.id.vAlarms);
            for (int j = 0; j < rows.getChildCount(); j++) {
                // Each row adds its train, station and time in that order, separated by spaces,
                // giving strings such as "Departures R 2345 Como Lago 08:15".
                for (int id : new int[]{R.id.tvTrain, R.id.tvStation, R.id.tvTime}) {
                    card.append(' ').append(((TextView) rows.getChildAt(j).findViewById(id)).getText());
                }
            }
            cards.add(card.toString());
        }
        return cards;
    }

    @Test
    public void trainsHeldOnTheBoardAreListedUnderTheirStationAndTimeAndDeletedOneByOne() throws Exception {
        pro();
        StationDetails board = StationDetailsTest.open("Milano Cadorna");
        setAlarm(board, 0, "R 2345");
        setAlarm(board, 1, "R 2366");

        ViewGroup grid = openFromDrawer(7).getView().findViewById(R.id.gridView);
        waitUntil(() -> grid.getChildCount() == 2);
        assertEquals("[Departures R 2345 Como Lago 08:15, Arrivals R 2366 Como Lago 08:26]", cards(grid).toString());

        // The first entry of the first card's menu asks for deletion, and the dialog's positive
        // button confirms it.
        choose(grid.getChildAt(0).findViewById(R.id.btMenu), 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The grid is rebuilt asynchronously after the delete, so the test waits until it holds
        // one card.
        waitUntil(() -> grid.getChildCount() == 1);
        assertEquals("[Arrivals R 2366 Como Lago 08:26]", cards(grid).toString());
    }
}
