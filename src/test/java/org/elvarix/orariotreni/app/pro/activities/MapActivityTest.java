/*
 * Opens MapActivity with the Station parcelable that the station board sends, and checks both map
 * back ends. On Google Maps, the GoogleMap is obtained through getMapAsync and the test waits for
 * markers. A marker is then located by title and tapped at its screen position, which opens its
 * info window. A tap on the info window opens the station's board, while the action mode raised by
 * the marker tap offers navigation or opening the place in a maps app. With pro and the OSM
 * preference set before launch, the OSM fragment shows the station's window, and refreshMarkers
 * keeps its overlay and its item-to-station map the same size.
 */
package org.elvarix.orariotreni.app.pro.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Point;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.Marker;

import java.util.Map;

import org.elvarix.orariotreni.app.ScreenTest;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.treni_lite.R;
import org.junit.Test;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The stations map as the station board opens it: on Google Maps, or on OSM when chosen (pro). */
@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends ScreenTest {

    /** As StationDetails sends it, with the board's place of the station. */
    private MapActivity open() {
        Intent intent = new Intent(context, MapActivity.class)
                .putExtra("station", new Station("Milano Centrale", 45.4862, 9.2047, 0, null, null));
        return Robolectric.buildActivity(MapActivity.class, intent).setup().get();
    }

    @Test
    public void stationsAreMarkedAroundTheStationAndATappedOneOpensItsBoardOrTheWayThere() throws Exception {
        MapActivity activity = open();
        MapView mapView = activity.findViewById(R.id.map);
        // A one-slot array lets the callback lambda hand the map back to the test.
        GoogleMap[] map = new GoogleMap[1];
        mapView.getMapAsync(m -> map[0] = m);
        waitUntil(() -> map[0] != null && !map[0].getMarkers().isEmpty());
        // The camera's zoom is a float, so it is compared with a tolerance of 0.01.
        assertEquals(11, map[0].getCameraPosition().zoom, 0.01);
        assertEquals(activity.getString(R.string.all_stations), activity.getTitle().toString());
        Marker garibaldi = null;
        for (Marker marker : map[0].getMarkers()) {
            // The last marker with that title is kept; if none matches it stays null and the
            // projection on the next line throws.
            garibaldi = "Milano Porta Garibaldi".equals(marker.getTitle()) ? marker : garibaldi;
        }

        // a tap on the marker opens its info window, a tap on that opens the station's board
        Point at = map[0].getProjection().toScreenLocation(garibaldi.getPosition());
        tap(mapView, at.x, at.y);
        assertTrue(garibaldi.isInfoWindowShown());
        // The projection is recomputed after the first tap in case the camera moved.
        at = map[0].getProjection().toScreenLocation(garibaldi.getPosition());
        // The tap lands above the marker's point by half the default marker drawable's height plus
        // 4 pixels, which puts it on the info window. For a 40 px drawable that is 24 px above.
        tap(mapView, at.x, at.y - activity.getResources().getDrawable(R.drawable.marker_default).getIntrinsicHeight() / 2f - 4);
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals(StationDetails.class.getName(), board.getComponent().getClassName());
        assertEquals("Milano Porta Garibaldi", board.getStringExtra("station_name"));

        // the marker's tap also opened the action bar on the station: navigate there, or open it in a maps app
        MainMapFragment fragment = (MainMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        ActionMode mode = ReflectionHelpers.getField(fragment, "actionMode");
        assertEquals("Milano Porta Garibaldi", mode.getTitle().toString());
        // Latitude and longitude joined by a comma, which is how both the navigation URI and the
        // geo URI carry the place.
        String place = garibaldi.getPosition().latitude + "," + garibaldi.getPosition().longitude;
        // Choosing navigation closes the action mode, which is why the field is null afterwards
        // and the marker has to be tapped again to get the second menu.
        mode.getMenu().performIdentifierAction(R.id.navigator, 0);
        assertEquals("google.navigation:q=" + place, shadowOf(activity).getNextStartedActivity().getDataString());
        assertNull(ReflectionHelpers.getField(fragment, "actionMode"));
        at = map[0].getProjection().toScreenLocation(garibaldi.getPosition());
        tap(mapView, at.x, at.y);
        mode = ReflectionHelpers.getField(fragment, "actionMode");
        ((MenuBuilder) mode.getMenu()).performItemAction(mode.getMenu().getItem(1), 0);
        assertEquals("geo:" + place + "?z=18", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void osmMapWhenChosenOnProOpensOnTheStationWhoseWindowOpensTheBoard() throws Exception {
        pro();
        // The preference must be set before the activity is built, because the map fragment is
        // chosen when the activity is created.
        prefs.useOsmMap.set(true);
        MapActivity activity = open();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MainOSMMapFragment);
        // The title view exists only once the station's window has been opened on the OSM map.
        waitUntil(() -> activity.findViewById(R.id.tvTitle) != null);
        assertEquals(11, ((org.osmdroid.views.MapView) activity.findViewById(R.id.map)).getZoomLevel());
        TextView window = activity.findViewById(R.id.tvTitle);
        assertEquals("Milano Centrale", window.getText().toString());
        window.performClick();
        Intent board = shadowOf(activity).getNextStartedActivity();
        assertEquals("Milano Centrale", board.getStringExtra("station_name"));

        // each refresh (after a move or zoom) keeps the stations of the shown items alone
        MainOSMMapFragment fragment = (MainOSMMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Refreshing twice checks that a second refresh leaves no entries in the station map for
        // items that are no longer in the overlay.
        fragment.refreshMarkers();
        fragment.refreshMarkers();
        ItemizedIconOverlay<?> items = ReflectionHelpers.getField(fragment, "stationOverlay");
        assertEquals(items.size(), ((Map<?, ?>) ReflectionHelpers.getField(fragment, "overlayItemStations")).size());
    }
}
