/*
 * Hosts a small subclass of the osmdroid map fragment in a bare activity and checks two things:
 * tile URLs are built by putting the configured server address in front of the tile path, and
 * scrolls, zooms and a confirmed single tap on the map reach the fragment's hooks. The server
 * address is stored in preferences before the fragment is added, so it is already in place when
 * onCreateView calls setupMap. The subclass only counts hook calls, and the test reads those
 * counters directly after driving the map view.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.tilesource.OnlineTileSourceBase;
import org.osmdroid.views.overlay.Overlay;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The osmdroid map base: tiles through the server address setting, map events to the hooks. */
@RunWith(RobolectricTestRunner.class)
public class BaseOSMMapFragmentTest {

    /**
     * Inflates the real map layout and hands it to setupMap, so mapView is live once the fragment
     * is committed; the counters are package-visible so the test can read them.
     */
    public static class Probe extends BaseOSMMapFragment {
        int moves, zooms, taps;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_train_map_osm, container, false);
            setupMap(view);
            return view;
        }

        @Override
        public boolean onMapMoved() {
            moves++;
            // The test never checks this return value, only the count.
            return false;
        }

        @Override
        public boolean onMapZoomed() {
            zooms++;
            return false;
        }

        @Override
        protected boolean onMapTapped() {
            taps++;
            // The test asserts that the tap overlay's onSingleTapConfirmed returns true, which
            // agrees with this hook's value.
            return true;
        }
    }

    @Test
    public void tilesComeFromTheServerAndMapEventsReachTheHooks() {
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setServerAddress("http://127.0.0.1:8080");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setTheme(R.style.Theme_Treni_Blue);
        Probe probe = new Probe();
        // commitNow runs the transaction at once, so onCreateView has run and mapView is set
        // before the next line reads it.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, probe).commitNow();

        // MapTile takes zoom, x and y, so (5, 17, 11) must appear as the path 5/17/11 after the
        // server prefix.
        String tile = ((OnlineTileSourceBase) probe.mapView.getTileProvider().getTileSource()).getTileURLString(new MapTile(5, 17, 11));
        // The subdomain is matched as any of a, b or c, so the assertion does not depend on which
        // one the tile source picks.
        assertTrue(tile, tile.matches("http://127\\.0\\.0\\.1:8080/[abc]\\.tile\\.openstreetmap\\.org/5/17/11\\.png"));

        probe.mapView.scrollTo(40, 20);
        probe.mapView.getController().setZoom(7);
        MotionEvent tap = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0);
        // The event goes straight to the first overlay instead of being dispatched through the
        // view, so only that overlay's tap handling is exercised.
        Overlay tapOverlay = probe.mapView.getOverlays().get(0);
        assertTrue(tapOverlay.onSingleTapConfirmed(tap, probe.mapView));
        assertTrue(probe.moves > 0);
        assertTrue(probe.zooms > 0);
        // Exactly one tap is expected, while moves and zooms only need to be positive, since
        // scrollTo and setZoom may each notify more than once.
        assertEquals(1, probe.taps);

        // no fix yet: the location button says so
        probe.enableLocation();
        // Location is enabled but no position is known, so the button shows the location_unknown
        // toast instead of moving the map.
        probe.getView().findViewById(R.id.btLocation).performClick();
        assertEquals(activity.getString(R.string.location_unknown), ShadowToast.getTextOfLatestToast());
    }
}
