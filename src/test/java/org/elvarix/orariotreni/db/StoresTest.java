/*
 * Exercises the app's saved-timetable and recent-list stores on the real ORM under Robolectric.
 * The first test saves a solution tree, attaches a realtime row to a loaded trip, reloads
 * everything, and checks that deleting the timetable also removes its solutions, stops and
 * realtime rows. The second test checks that starred trains are cut to the five with the highest
 * last value together with their stops, that a loaded station saved again updates its row instead
 * of adding one, and that a recent search loads back by its two stations.
 */
package org.elvarix.orariotreni.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.app.db.StarredTrainStop;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orm.UserStore;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's stores on the ORM, with the real entity classes. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    /**
     * Only the station is set; all other stop fields keep their defaults.
     */
    private static Stop stop(String station) {
        Stop stop = new Stop();
        stop.station = station;
        return stop;
    }

    @Test
    public void timetableTreeRoundTripsAndIsDeletedWhole() {
        Trip trip = new Trip();
        trip.from = "Milano";
        trip.to = "Torino";
        trip.departureTime = new DateTime(2024, 5, 1, 8, 0);
        trip.train = new Train();
        trip.train.name = "9901";
        trip.train.stops = new ArrayList<>(List.of(stop("Milano"), stop("Novara"), stop("Torino")));
        Solution solution = new Solution();
        solution.provider = Timetable.Provider.ITALO;
        solution.trips.add(trip);
        // The timetable's date is midnight of the day, separate from the trip's 08:00 departure,
        // and the returned id is the handle for every later load and delete.
        long id = SavedTimetables.saveTimetable("Milano", "Torino", new DateTime(2024, 5, 1, 0, 0), List.of(solution));

        TimetableDAO table = SavedTimetables.loadTimetable(id);
        // The realtime row is keyed to the stored trip's id with error code 3, so that code should
        // come back on the trip at the next load.
        UserStore.save(RealtimeDAO.build(table.solutions.get(0).trips.get(0).getId(), null, 3));
        table = SavedTimetables.loadTimetable(id);
        assertEquals(new DateTime(2024, 5, 1, 0, 0), table.date);
        // loadSolutions rebuilds model objects from the stored rows, keeping the stops in order.
        Trip loaded = SavedTimetables.loadSolutions(table).get(0).trips.get(0);
        assertEquals(trip.departureTime, loaded.departureTime);
        assertEquals("9901", loaded.train.name);
        assertEquals("Novara", loaded.train.stops.get(1).station);
        assertEquals(3, loaded.realtime.errorCode);

        SavedTimetables.deleteTimetable(id);
        assertNull(SavedTimetables.loadTimetable(id));
        // The three counts must sum to zero, so no solution, stop or realtime row outlives the
        // delete.
        assertEquals(0, UserStore.count(SolutionDAO.class) + UserStore.count(StopDAO.class) + UserStore.count(RealtimeDAO.class));
    }

    @Test
    public void recentListsArePrunedAndLoadedRowsSavedInPlace() {
        Context context = RuntimeEnvironment.getApplication();
        // a new database: the pruning SQL runs before any row is stored
        assertTrue(StarredTrain.loadAll().isEmpty() && StarredStation.loadAll().isEmpty() && RecentSearch.loadAll().isEmpty());

        // Seven trains get last values 0 to 6, and only R0 has a stop.
        for (int i = 0; i < 7; i++) {
            StarredTrain train = new StarredTrain("R" + i, "R", "TI");
            train.last = i;
            train.stops = i == 0 ? Collections.singletonList(stop("Roma")) : null;
            StarredTrain.save(train);
        }
        // R0 and its stop are still stored at this point.
        assertEquals("Roma", StarredTrain.load(context, "R0", "TI").stops.get(0).station);
        // After the list is read it holds the five highest last values, R6 first, and R0 with last
        // 0 is gone.
        List<StarredTrain> trains = StarredTrain.loadAll();
        assertEquals(5, trains.size());
        assertEquals("R6", trains.get(0).name);
        // the pruned train's stops went with it
        assertEquals(0, UserStore.count(StarredTrainStop.class));

        // Saving the loaded station with starred set updates the same row: there is still one
        // station, and it is now also in the starred list.
        StarredStation.save(new StarredStation("Roma Termini"));
        StarredStation station = StarredStation.load(context, "Roma Termini");
        station.starred = true;
        StarredStation.save(station);
        assertEquals(1, StarredStation.loadAll().size());
        assertEquals(1, StarredStation.loadStarred().size());

        RecentSearch.save(new RecentSearch("Roma", "Napoli"));
        assertEquals("Napoli", RecentSearch.load("Roma", "Napoli").arrival);
    }
}
