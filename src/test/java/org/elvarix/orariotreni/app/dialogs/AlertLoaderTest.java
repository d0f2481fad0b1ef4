/*
 * Checks AlertLoader against a LocalServer started for each test, whose address is saved in
 * AppPreferences so the loader's requests reach it. A trip known only by its train number and a
 * departure a day ago is ambiguous, so loading returns false and the trip keeps its own Realtime
 * object. Once origin and destination are set, loading returns true and replaces the realtime with
 * the matched run's state, which here has arrived.
 */
package org.elvarix.orariotreni.app.dialogs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.server.LocalServer;
import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The delay popup's refresh of a trip's realtime state from the local server. */
@RunWith(RobolectricTestRunner.class)
public class AlertLoaderTest {
    private final LocalServer server = new LocalServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        // Stopping the server after each test frees it, since every test starts its own.
        server.stop();
    }

    @Test
    public void tripTakesTheStateOfItsOneRunElseKeepsItsOwn() {
        Context context = RuntimeEnvironment.getApplication();
        Trip trip = new Trip();
        trip.train = new Train();
        trip.train.name = "2345";
        trip.departureTime = new DateTime().minusDays(1);
        Realtime stored = new Realtime();
        trip.realtime = stored;
        // two runs have this number: the popup cannot tell which
        assertFalse(new AlertLoader(context, trip).loadInBackground());
        // The identity check means a failed match must not replace the stored object, not even
        // with an equal copy.
        assertSame(stored, trip.realtime);

        trip.from = "Milano Cadorna";
        trip.to = "Como Lago";
        // With both ends of the trip set, the server's answer narrows to a single run.
        assertTrue(new AlertLoader(context, trip).loadInBackground());
        assertTrue(trip.realtime.arrived);
    }
}
