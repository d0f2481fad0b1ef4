/*
 * Checks NearbyStations. Lookup by name must match abbreviated or differently cased names to a
 * station and give null for an unknown one. findNearest must sort stations by distance from a
 * location and return nothing without one. cleanName must trim and collapse spaces and title-case
 * an upper-case name, while leaving an already mixed-case name as it is.
 */
package org.elvarix.orariotreni.app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;
import java.util.List;
import org.elvarix.orariotreni.model.NearStation;
import org.elvarix.orariotreni.model.Station;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NearbyStationsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void findsStationsByLooseNameAndByDistance() {
        assertEquals("Milano Centrale", NearbyStations.findStation("MILANO C.LE").name);
        assertEquals("Firenze Santa Maria Novella", NearbyStations.findStation("firenze s.m.n.").name);
        assertNull(NearbyStations.findStation("Atlantide"));

        // The provider string only labels the Location. The coordinates are near Bologna Centrale,
        // which must come first at under 1000 away.
        Location bologna = new Location("test");
        bologna.setLatitude(44.50);
        bologna.setLongitude(11.35);
        List<Station> stations = NearbyStations.load(context);
        List<NearStation> near = NearbyStations.findNearest(stations, bologna);
        // Every loaded station comes back, not a cut-off list, and the first two are checked to be
        // in order of increasing distance.
        assertEquals(stations.size(), near.size());
        assertEquals("Bologna Centrale", near.get(0).name);
        assertTrue(near.get(0).distance < 1000 && near.get(1).distance > near.get(0).distance);
        // With a null location there is nothing to measure from, so the list is empty.
        assertTrue(NearbyStations.findNearest(stations, null).isEmpty());
    }

    @Test
    public void cleansTicketNames() {
        assertEquals("Venezia Santa Lucia", NearbyStations.cleanName(" VENEZIA  SANTA LUCIA "));
        assertEquals("Sesto San Giovanni", NearbyStations.cleanName("SESTO SAN GIOVANNI"));
        assertEquals("Cassano d'Adda", NearbyStations.cleanName("Cassano d'Adda"));
    }
}
