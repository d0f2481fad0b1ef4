/*
 * Checks that a solution with its trips, train, stops and realtime data survives a write into a
 * Parcel inside a Bundle and a read back, and checks when a trip's realtime data raises a
 * departure alert.
 */
package org.elvarix.orariotreni.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParcelTest {

    @Test
    public void solutionCrossesScreensWhole() {
        Solution solution = new Solution();
        solution.provider = Timetable.Provider.ITALO;
        solution.price = "39,90";
        solution.buyable = true;
        Trip trip = new Trip();
        trip.from = "Roma Termini";
        trip.to = "Napoli Centrale";
        trip.departureTime = new DateTime(2026, 12, 18, 9, 5);
        trip.train = new Train();
        trip.train.name = "9911";
        trip.train.category = "ITA";
        trip.train.agency = "italo";
        Stop stop = new Stop();
        stop.station = "Roma Termini";
        stop.latitude = 41.9;
        stop.passed = true;
        trip.train.stops = new java.util.ArrayList<Stop>();
        trip.train.stops.add(stop);
        trip.realtime = new Realtime();
        trip.realtime.minutes = 7;
        trip.realtime.actualDeparturePlatform = "12";
        solution.trips.add(trip);
        // An empty second trip checks that unset fields, such as its train, come back null.
        solution.trips.add(new Trip());

        Bundle bundle = new Bundle();
        bundle.putParcelable("solution", solution);
        // The bundle goes through a real parcel write and read from position 0, with this class's
        // loader so the model classes can be found on reading.
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(getClass().getClassLoader());
        Solution copy = read.getParcelable("solution");

        assertEquals(Timetable.Provider.ITALO, copy.provider);
        assertEquals("39,90", copy.price);
        assertTrue(copy.buyable);
        assertEquals(2, copy.trips.size());
        Trip t = copy.trips.get(0);
        assertEquals("Napoli Centrale", t.to);
        // Only the instant is compared, in milliseconds.
        assertEquals(trip.departureTime.getMillis(), t.departureTime.getMillis());
        // An arrival time never set stays null after the copy.
        assertNull(t.arrivalTime);
        // The train's text joins agency, category and name with spaces.
        assertEquals("italo ITA 9911", t.train.toString());
        assertEquals(41.9, t.train.stops.get(0).latitude, 0);
        assertTrue(t.train.stops.get(0).passed);
        assertEquals("12", t.realtime.actualDeparturePlatform);
        assertNull(copy.trips.get(1).train);
    }

    @Test
    public void departureAlertOnlyBeforeDepartureForDelayOrPlatformChange() {
        Realtime rt = new Realtime();
        // A fresh realtime has no delay and no platforms, so no alert.
        assertFalse(rt.departureAlert());
        rt.departurePlatform = "3";
        rt.actualDeparturePlatform = "3";
        // The same planned and actual platform is no change and gives no alert.
        assertFalse(rt.departureAlert());
        rt.actualDeparturePlatform = "5";
        // Platform 3 changed to 5 is an alert.
        assertTrue(rt.departureAlert());
        rt.actualDeparturePlatform = null;
        rt.minutes = 4;
        // With no actual platform, a 4-minute delay alone raises the alert.
        assertTrue(rt.departureAlert());
        rt.departed = true;
        // Once departed nothing alerts, even with the delay still set.
        assertFalse(rt.departureAlert());
    }
}
