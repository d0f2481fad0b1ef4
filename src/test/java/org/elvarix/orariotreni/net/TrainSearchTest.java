/*
 * Exercises the TrainSearch singleton against a LocalServer whose address is stored in the
 * preferences before each test. search(agency, name, date) returns the matching runs, and from/to
 * narrow them to runs that call at both stations in that order. A search that finds nothing throws
 * a TrainSearchException carrying a code, while an unreachable or unset server throws
 * NetworkException.
 */
package org.elvarix.orariotreni.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.server.LocalServer;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The train-status client against the local server's train data. */
@RunWith(RobolectricTestRunner.class)
public class TrainSearchTest {
    private final LocalServer server = new LocalServer();
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server.start();
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        prefs.setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the code of the TrainSearchException that search must throw. fail raises an
     * AssertionError first, so return 0 is only there to satisfy the compiler. A NetworkException
     * is not caught here and fails the test.
     */
    private static int errorOf(TrainSearch search, String agency, String name) throws NetworkException {
        try {
            search.search(agency, name, null);
            fail("no error");
            return 0;
        } catch (TrainSearchException e) {
            return e.getErrorCode();
        }
    }

    @Test
    public void runsAreNarrowedByAgencyAndByStationsInRouteOrder() throws Exception {
        // A null agency does not filter, so train number 2345 matches two runs.
        assertEquals(2, TrainSearch.getInstance().search(null, "2345", null).size());

        List<Train> trenord = TrainSearch.getInstance().search("trenord", "2345", null);
        assertEquals(1, trenord.size());
        Train train = trenord.get(0);
        assertEquals("R", train.category);
        assertEquals(3, train.stops.size());
        // Index 1 is the middle of the three stops. Times are kept as "HH:mm" strings, with
        // departure one minute after arrival.
        Stop saronno = train.stops.get(1);
        assertEquals("Saronno", saronno.station);
        assertEquals("08:40", saronno.arrivalTime);
        assertEquals("08:41", saronno.departureTime);
        assertEquals("3", saronno.platform);
        assertEquals(45.6252, saronno.latitude, 1e-6);

        // from/to keep only runs that call at Milano Cadorna before Como Lago; the one left has
        // agency "Trenord".
        assertEquals("Trenord", TrainSearch.getInstance().from("Milano Cadorna").to("Como Lago").search(null, "2345", null).get(0).agency);
        // The same stations in reverse order match no run, and this is reported as error code 404
        // rather than as an empty list.
        assertEquals(404, errorOf(TrainSearch.getInstance().from("Como Lago").to("Milano Cadorna"), null, "2345"));
        assertEquals(404, errorOf(TrainSearch.getInstance(), null, "99999"));
    }

    @Test
    public void runOfTheAskedDayComesWithItsRealtimeState() throws Exception {
        // The date chooses which day's run is returned. Yesterday's run has both departed and
        // arrived, minutes is 7, and stop 6 is passed with an actual arrival of "12:07".
        Train yesterday = TrainSearch.getInstance().search("Trenitalia", "9513", new DateTime().minusDays(1)).get(0);
        assertTrue(yesterday.realtime.departed && yesterday.realtime.arrived);
        assertEquals(7, yesterday.realtime.minutes);
        assertEquals("Napoli Centrale", yesterday.realtime.checkpointLocation);
        assertEquals("12:07", yesterday.stops.get(6).actualArrival);
        assertTrue(yesterday.stops.get(6).passed);

        // Tomorrow's run has not departed and has no checkpoint location yet.
        Train tomorrow = TrainSearch.getInstance().search("Trenitalia", "9513", new DateTime().plusDays(1)).get(0);
        assertFalse(tomorrow.realtime.departed);
        assertNull(tomorrow.realtime.checkpointLocation);
    }

    @Test
    public void noAnswerIsANetworkException() throws Exception {
        // Both failures are NetworkException, never TrainSearchException.
        server.stop();
        try {
            TrainSearch.getInstance().search(null, "9513", null);
            fail("no error");
        } catch (NetworkException expected) {
        }
        prefs.setServerAddress(null);
        try {
            TrainSearch.getInstance().search(null, "9513", null);
            fail("no error");
        } catch (NetworkException expected) {
        }
    }
}
