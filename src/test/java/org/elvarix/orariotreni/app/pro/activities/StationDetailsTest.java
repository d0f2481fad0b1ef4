/*
 * Opens station boards and checks what they show and launch. open builds StationDetails with a
 * "station_name" extra and polls its loading field until the first load ends; AlarmsFragmentTest
 * reuses it. One test reads departures, switches to the arrivals tab, opens a train and sends the
 * station to the map. Another opens the map from two boards, checks that each board's own station
 * has its window shown, then reads the last board's delays. An unknown name has to end with a
 * toast and an empty list.
 */
package org.elvarix.orariotreni.app.pro.activities;

import static org.elvarix.orariotreni.app.activities.TrainDetailsActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.app.activities.TrainDetailsActivity;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The station board as the station picker opens it, against the local server. */
@RunWith(RobolectricTestRunner.class)
public class StationDetailsTest extends ScreenTest {

    /** The station's board, once loaded. */
    static StationDetails open(String station) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationDetails.class).putExtra("station_name", station);
        StationDetails activity = Robolectric.buildActivity(StationDetails.class, intent).setup().get();
        // Returns only after the board's first load, so callers can read its lists at once.
        waitUntil(() -> !activity.loading);
        return activity;
    }

    @Test
    public void boardListsDeparturesAndArrivalsAndOpensTheTrainAndTheMap() throws Exception {
        StationDetails activity = open("Milano Centrale");
        assertEquals("Milano Centrale", activity.getTitle().toString());
        ListView departures = activity.findViewById(R.id.list);
        List<String> trains = texts(departures, R.id.tvTrain);
        // Sorted so that the check does not depend on row order.
        Collections.sort(trains);
        assertEquals("[FR 9513, ITA 9921, R 10911, RV 2619]", trains.toString());

        // the arrivals tab loads the arrivals
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        waitUntil(() -> !activity.loading);
        ListView arrivals = activity.findViewById(R.id.list2);
        assertEquals("[Torino Porta Nuova]", texts(arrivals, R.id.tvStation).toString());
        assertEquals("[06:55]", texts(arrivals, R.id.tvTime).toString());

        // a departure opens its train
        int row = texts(departures, R.id.tvTrain).indexOf("R 10911") + departures.getAdapter().getCount() - trains.size();
        departures.getAdapter().getView(row, null, departures).findViewById(R.id.vItem).performClick();
        Intent train = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrainDetailsActivity.class.getName(), train.getComponent().getClassName());
        assertEquals("10911", train.getStringExtra("name"));
        // A departure passes its train's name, agency, destination and departure time as extras.
        assertEquals("Trenord", train.getStringExtra("agency"));
        assertEquals("Bergamo", train.getStringExtra("to"));
        assertEquals("10:05", train.getStringExtra("departureTime"));

        shadowOf(activity).clickMenuItem(R.id.map);
        Intent map = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), map.getComponent().getClassName());
        Station station = map.getParcelableExtra("station");
        assertEquals(45.4862, station.latitude, 1e-6);
    }

    @Test
    public void theMapOpensOnTheBoardsStationWithItsWindowAndTheBoardHasTheTrainStatusRunsAndDelays() throws Exception {
        StationDetails board = null;
        // The board is reassigned on each turn, so the delays below come from the last station.
        for (String name : new String[]{"Verona Porta Nuova", "Bologna Centrale"}) {
            board = open(name);
            shadowOf(board).clickMenuItem(R.id.map);
            MapActivity activity = Robolectric.buildActivity(MapActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
            GoogleMap[] map = new GoogleMap[1];
            ((MapView) activity.findViewById(R.id.map)).getMapAsync(m -> map[0] = m);
            waitUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty());
            String window = null;
            for (Marker marker : map[0].getMarkers()) {
                // Keeps the title of the last marker whose info window is shown, which has to be
                // the board's station.
                window = marker.isInfoWindowShown() ? marker.getTitle() : window;
            }
            assertEquals(name, window);
        }
        ListView departures = board.findViewById(R.id.list);
        List<String> trains = texts(departures, R.id.tvTrain);
        List<String> delays = texts(departures, R.id.tvDelay);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < trains.size(); i++) {
            rows.add(trains.get(i) + " " + delays.get(i));
        }
        Collections.sort(rows);
        // A train with no delay gets an empty delay text, which leaves a trailing space in its
        // entry.
        assertEquals("[FR 9513 +7 min, ITA 9921 +12 min, RV 2345 ]", rows.toString());
    }

    @Test
    public void unknownStationTellsItIsNotFound() throws Exception {
        StationDetails activity = open("Atlantide");
        // idle runs pending tasks so that the not-found toast has been shown before it is read.
        idle();
        assertEquals(activity.getString(R.string.stationboard_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("[]", texts((ListView) activity.findViewById(R.id.list), R.id.tvTrain).toString());
    }
}
