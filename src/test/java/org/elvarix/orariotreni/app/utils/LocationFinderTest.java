/*
 * Tests LocationFinder on the shadow location manager with permissions granted. The third
 * constructor argument picks a mode: by the test names, 2 is default precision using only the
 * network, 1 uses GPS and network and keeps the better fix, and 3 is location turned off. Fixes
 * reach the listener given to the constructor, and also a map consumer between activate and
 * deactivate. GeoUtils area lookup is tested at the end.
 */
package org.elvarix.orariotreni.app.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationFinderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Location> fixes = new ArrayList<>();
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * The latitude offset is time / 1e7 degrees, so 1000 ms moves about 0.0001°, roughly 11 m.
     * Elapsed realtime is the same time in nanoseconds, so both clocks agree when fixes are
     * compared.
     */
    private static Location fix(String provider, long time, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(45.4861 + time / 1e7); // fixes far enough apart to be reported
        location.setLongitude(9.2045);
        location.setTime(time);
        location.setElapsedRealtimeNanos(time * 1000000L);
        location.setAccuracy(accuracy);
        return location;
    }

    /**
     * Idling runs the listener callbacks posted to the main looper before the asserts.
     */
    private void simulate(Location location) {
        locations.simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void defaultPrecisionListensToTheNetworkOnly() {
        Location known = fix(LocationManager.NETWORK_PROVIDER, 1000L, 50f);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, known);
        LocationFinder finder = new LocationFinder(app, fixes::add, 2);
        // Calling stop() before start() must not fail.
        finder.stop(); // never started: nothing to end
        finder.start();
        // start() reports the last known network fix at once, so the listener already has one fix.
        assertEquals(1, fixes.size());
        assertEquals(known.getTime(), finder.getLastLocation().getTime());

        simulate(fix(LocationManager.GPS_PROVIDER, 5000L, 5f));
        Location network = fix(LocationManager.NETWORK_PROVIDER, 6000L, 40f);
        simulate(network);
        // In this mode the GPS fix is ignored and only the network fix is reported, which makes
        // two fixes.
        assertEquals(2, fixes.size());
        assertEquals(network.getTime(), finder.getLastLocation().getTime());

        finder.stop();
        simulate(fix(LocationManager.NETWORK_PROVIDER, 9000L, 10f));
        // After stop(), new fixes no longer reach the listener.
        assertEquals(2, fixes.size());
    }

    @Test
    public void gpsAndNetworkKeepTheBetterFixAndFeedTheMap() {
        LocationFinder finder = new LocationFinder(app, fixes::add, 1);
        List<Location> map = new ArrayList<>();
        finder.activate(map::add);
        Location gps = fix(LocationManager.GPS_PROVIDER, 10000L, 5f);
        simulate(gps);
        // newer but coarser, within two minutes: kept out; two minutes on it wins
        simulate(fix(LocationManager.NETWORK_PROVIDER, 20000L, 60f));
        assertEquals(gps.getTime(), finder.getLastLocation().getTime());
        // The coarser network fix at 20000 ms is only 10 s newer than the GPS fix, so it is
        // rejected. This one is 190 s newer, beyond two minutes (120 s), so it wins despite an
        // accuracy of 60 m against 5 m.
        Location later = fix(LocationManager.NETWORK_PROVIDER, 200000L, 60f);
        simulate(later);
        assertEquals(later.getTime(), finder.getLastLocation().getTime());
        // The map consumer received the same fixes, in the same order, as the listener.
        assertEquals(fixes, map);
        assertEquals(2, map.size());

        finder.deactivate();
        simulate(fix(LocationManager.GPS_PROVIDER, 300000L, 5f));
        // After deactivate(), the map consumer gets no more fixes.
        assertEquals(2, map.size());
    }

    @Test
    public void locationTurnedOffFindsNothing() {
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER, 1000L, 50f));
        LocationFinder finder = new LocationFinder(app, fixes::add, 3);
        finder.start();
        simulate(fix(LocationManager.NETWORK_PROVIDER, 2000L, 5f));
        simulate(fix(LocationManager.GPS_PROVIDER, 2000L, 5f));
        // With location off, neither the last known fix nor any simulated fix is reported.
        assertNull(finder.getLastLocation());
        assertEquals(0, fixes.size());
    }

    @Test
    public void areasHoldTheirCitiesOnly() {
        // Stations in one city area give 0, in another give 1, and nearby cities outside both
        // areas give -1.
        assertEquals(0, GeoUtils.getAreaIndex(45.4861, 9.2045));   // Milano Centrale
        assertEquals(0, GeoUtils.getAreaIndex(45.5845, 9.2744));   // Monza
        assertEquals(1, GeoUtils.getAreaIndex(41.9010, 12.5016));  // Roma Termini
        assertEquals(-1, GeoUtils.getAreaIndex(44.5057, 11.3430)); // Bologna Centrale
        assertEquals(-1, GeoUtils.getAreaIndex(45.6908, 9.6754));  // Bergamo
    }
}
