/*
 * Drives the route loader directly, calling loadInBackground on a fresh loader for each argument
 * bundle, against a local server whose address is written into the app preferences before every
 * test. One test feeds each kind of bundle the loader accepts (a link under data, board fields, a
 * starred train id, a parcelled trip) and checks which run comes back. The other covers the
 * offline saved trip, a missing server address and an unknown train name. The shared server is
 * started in setUp and stopped in tearDown, so each test begins with it reachable.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.server.LocalServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The route screen's loader: each way in names the run it loads from the local server. */
@RunWith(RobolectricTestRunner.class)
public class RouteLoaderTest {
    private final LocalServer server = new LocalServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
        // The loader takes its server from this preference, so it must point at the server started
        // just above.
        AppPreferences.getInstance(context).setServerAddress(server.address());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private TrainRouteResult load(Bundle args) {
        // loadInBackground runs on the test thread and returns the result directly, with no loader
        // manager involved.
        return new RouteLoader(context, args).loadInBackground();
    }

    @Test
    public void eachWayInNamesItsRun() {
        Bundle link = new Bundle();
        link.putString("data", "http://railinfo.example/treno/Trenord/2345");
        assertEquals("Trenord", load(link).train.agency);

        // a link without agency matches two runs: the screen lets the user choose
        link.putString("data", "http://railinfo.example/treno/2345");
        // With two matching runs the loader leaves train null and fills trains instead.
        TrainRouteResult several = load(link);
        assertNull(several.train);
        assertEquals(2, several.trains.size());

        Bundle board = new Bundle();
        board.putString("name", "2345");
        board.putString("from", "Bologna Centrale");
        board.putString("to", "Firenze Santa Maria Novella");
        board.putString("departureDate", "01/01/2020");
        TrainRouteResult fromBoard = load(board);
        assertEquals("Trenitalia", fromBoard.train.agency);
        // The run found from the board fields carries its realtime data, here marked arrived.
        assertTrue(fromBoard.train.realtime.arrived);

        StarredTrain starred = new StarredTrain("9921", "ITA", "Italo");
        // The train is saved first so that it has the id the bundle then passes.
        StarredTrain.save(starred);
        Bundle star = new Bundle();
        star.putLong("starredTrain", starred.id);
        assertEquals(6, load(star).train.stops.size());

        Trip trip = new Trip();
        trip.train = new Train();
        trip.train.name = "2345";
        trip.from = "Milano Cadorna";
        trip.to = "Saronno";
        Bundle popup = new Bundle();
        popup.putParcelable("trip", trip);
        // The trip gives only a name and two stations, and the same name 2345 resolves to a
        // different agency here than from the board fields, so the stations take part in the
        // lookup.
        assertEquals("Trenord", load(popup).train.agency);
    }

    @Test
    public void savedTripIsShownAsStoredAndFailuresTellWhy() {
        // With no server address, any online load would fail, so the offline result below shows
        // that the saved trip needs no request.
        AppPreferences.getInstance(context).setServerAddress(null);
        Trip trip = new Trip();
        trip.train = new Train();
        trip.train.name = "2345";
        trip.realtime = new Realtime();
        Bundle saved = new Bundle();
        saved.putParcelable("trip", trip);
        saved.putBoolean("offline", true);
        TrainRouteResult offline = load(saved);
        assertEquals("2345", offline.train.name);
        // The offline result holds the very realtime object unparcelled from the bundle, not one
        // fetched again.
        assertSame(offline.train.realtime, ((Trip) saved.getParcelable("trip")).realtime);

        Bundle args = new Bundle();
        args.putString("name", "2345");
        // With the address still null, a lookup by name alone reports connectionError rather than
        // throwing.
        assertTrue(load(args).connectionError);

        AppPreferences.getInstance(context).setServerAddress(server.address());
        args.putString("name", "99999");
        TrainRouteResult none = load(args);
        // An unknown name yields the server's 404 in errorCode and leaves trains null, not empty.
        assertEquals(404, none.errorCode);
        assertNull(none.trains);
    }
}
