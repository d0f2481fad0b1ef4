/*
 * Checks StationBoardClient.load against a LocalServer that is started before each test and
 * stopped after it. The server address preference is pointed at that server, so every load reads
 * the local data. The tests cover what the departure and arrival lists contain and how they are
 * ordered, how the board type leaves one list null, filtering by category, an unknown station, and
 * the two ways a load fails.
 */
package org.elvarix.orariotreni.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.StationBoard;
import org.elvarix.orariotreni.model.StationBoard.StationBoardTrain;
import org.elvarix.orariotreni.model.StationBoard.StationBoardType;
import org.elvarix.orariotreni.server.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The station board from the local server's trains, through the server address setting. */
@RunWith(RobolectricTestRunner.class)
public class StationBoardClientTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own server, started
     * in setUp and stopped in tearDown.
     */
    private final LocalServer server = new LocalServer();
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server.start();
        prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // This runs after start so that address() names the running server; every load in this
        // class reads this preference.
        prefs.setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * A linear search by train name that returns null when nothing matches, so a missing train
     * surfaces as a NullPointerException at the next field access.
     */
    private static StationBoardTrain find(List<StationBoardTrain> trains, String name) {
        for (StationBoardTrain train : trains) {
            if (train.name.equals(name)) {
                return train;
            }
        }
        return null;
    }

    @Test
    public void boardListsTheTrainsStoppingThereWithTheFarEndOfTheirRun() throws Exception {
        // The name is asked in lower case while board.station comes back as "Milano Centrale", so
        // the lookup ignores case and the board carries the server's spelling.
        StationBoard board = StationBoardClient.load("milano centrale", StationBoardType.ALL, Collections.<String>emptySet());
        assertEquals("Milano Centrale", board.station);
        assertEquals(45.4862, board.latitude, 1e-6);
        assertEquals(4, board.departures.size());
        StationBoardTrain frecciarossa = find(board.departures, "9513");
        assertEquals("FR", frecciarossa.category);
        assertEquals("Napoli Centrale", frecciarossa.to);
        // A departure carries only its destination; its from field stays null.
        assertNull(frecciarossa.from);
        assertEquals("21", frecciarossa.platform);
        assertEquals("07:05", frecciarossa.dateTime.toString("HH:mm"));
        // Each train is compared with the one before it, so equal times pass but an earlier train
        // placed after a later one fails: departures are in ascending time order.
        for (int i = 1; i < board.departures.size(); i++) {
            assertFalse(board.departures.get(i).dateTime.isBefore(board.departures.get(i - 1).dateTime));
        }
        // only the Frecciarossa arrives here: the other trains start from Milano
        assertEquals(1, board.arrivals.size());
        assertEquals("Torino Porta Nuova", board.arrivals.get(0).from);
        assertEquals("06:55", board.arrivals.get(0).dateTime.toString("HH:mm"));

        // With DEPARTURES only the departures list is filled and arrivals is null, not empty;
        // ARRIVALS does the converse on the next call.
        StationBoard departures = StationBoardClient.load("Saronno", StationBoardType.DEPARTURES, Collections.<String>emptySet());
        assertNull(departures.arrivals);
        assertEquals(2, departures.departures.size());
        assertNull(StationBoardClient.load("Saronno", StationBoardType.ARRIVALS, Collections.<String>emptySet()).departures);
    }

    @Test
    public void categoryFilterUnknownStationAndFailures() throws Exception {
        // The category set {"R"} keeps only regional trains, which leaves one departure. With type
        // ALL, arrivals becomes an empty list rather than null.
        StationBoard regional = StationBoardClient.load("Milano Centrale", StationBoardType.ALL, new HashSet<String>(Collections.singleton("R")));
        assertEquals(1, regional.departures.size());
        assertEquals("Bergamo", regional.departures.get(0).to);
        assertTrue(regional.arrivals.isEmpty());

        // An unknown station gives null instead of an exception.
        assertNull(StationBoardClient.load("Stazione Inesistente", StationBoardType.ALL, Collections.<String>emptySet()));

        // Once the server is stopped the connection fails, and load reports this as a
        // NetworkException; clearing the address at 94 gives the same exception type.
        server.stop();
        try {
            StationBoardClient.load("Saronno", StationBoardType.ALL, Collections.<String>emptySet());
            // fail sits inside the try, so it runs only if load returned; the AssertionError it
            // throws is not a NetworkException and escapes the catch.
            fail("no server answers");
        } catch (NetworkException expected) {
        }
        prefs.setServerAddress(null);
        try {
            StationBoardClient.load("Saronno", StationBoardType.ALL, Collections.<String>emptySet());
            fail("no server address");
        } catch (NetworkException expected) {
        }
    }
}
