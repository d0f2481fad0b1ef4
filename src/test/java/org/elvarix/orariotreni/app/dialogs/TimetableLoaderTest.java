/*
 * Saves a timetable the way the save dialog's loader does, then reads it back from the database.
 * One solution with two legs goes into the arguments built by SaveTimetableDialog.newInstance, and
 * TimetableLoader.loadInBackground is called directly so that the save is done before
 * SavedTimetables.loadTimetable reads the returned id. The same solutions are saved once with the
 * single flag on and once with it off. A Bundle whose "solutions" entry has been removed must make
 * the loader return null instead of a saved timetable.
 */
package org.elvarix.orariotreni.app.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

import org.elvarix.orariotreni.db.SavedTimetables;
import org.elvarix.orariotreni.db.TimetableDAO;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Saving a timetable from the save dialog's arguments. */
@RunWith(RobolectricTestRunner.class)
public class TimetableLoaderTest {

    @Test
    public void savesTheSolutionsWithTheSingleFlagAndGivesNullWhenSavingFails() {
        Context context = RuntimeEnvironment.getApplication();
        Trip trip = new Trip();
        trip.from = "Milano Centrale";
        trip.to = "Bergamo";
        trip.departureTime = new DateTime(2024, 5, 1, 10, 5);
        trip.train = new Train();
        trip.train.name = "10911";
        Solution solution = new Solution();
        solution.provider = Timetable.Provider.TRENORD;
        solution.trips.add(trip);
        // a leg without a train is stored too
        Trip ride = new Trip();
        ride.from = "Bergamo";
        solution.trips.add(ride);
        ArrayList<Solution> solutions = new ArrayList<>();
        solutions.add(solution);

        Bundle single = SaveTimetableDialog.newInstance("Milano Centrale", "Bergamo", new DateTime(2024, 5, 1, 10, 0), solutions, true).getArguments();
        // loadInBackground runs on the test thread, so the timetable is already saved and has its
        // id when the next line looks it up.
        TimetableDAO saved = new TimetableLoader(context, single).loadInBackground();
        TimetableDAO stored = SavedTimetables.loadTimetable(saved.getId());
        assertTrue(stored.single);
        // The train's name becomes the stored leg's name, so "10911" comes back from the first
        // leg.
        assertEquals("10911", stored.solutions.get(0).trips.get(0).name);
        assertEquals("Bergamo", stored.solutions.get(0).trips.get(1).departure);
        Bundle all = SaveTimetableDialog.newInstance("Milano Centrale", "Bergamo", new DateTime(2024, 5, 1, 10, 0), solutions, false).getArguments();
        assertFalse(SavedTimetables.loadTimetable(new TimetableLoader(context, all).loadInBackground().getId()).single);

        // Without its solutions the loader cannot save anything, and the assertion requires null
        // rather than an exception.
        all.remove("solutions");
        assertNull(new TimetableLoader(context, all).loadInBackground());
    }
}
