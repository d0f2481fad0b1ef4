package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.graphics.Canvas;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.tileprovider.constants.OpenStreetMapTileProviderConstants;
import org.osmdroid.tileprovider.tilesource.XYTileSource;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.mylocation.IMyLocationConsumer;
import org.osmdroid.views.overlay.mylocation.IMyLocationProvider;
import org.osmdroid.views.overlay.mylocation.MyLocationNewOverlay;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.LocationFinder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;

/**
 * Base of the osmdroid map screens. setupMap takes the map view (R.id.map) of the layout, loads
 * its OpenStreetMap tiles through the server address setting (WebClient.rewriteUrl), lets it zoom
 * by touch and passes its events to the hooks: a move to onMapMoved, a zoom to onMapZoomed, a
 * tap on the map away from the markers to onMapTapped (each returns whether it handled
 * the event). A button R.id.btLocation of the layout centres the map on the device location,
 * which enableLocation shows (found by LocationFinder at the "locationPrecision" setting while
 * the screen is resumed).
 */
public abstract class BaseOSMMapFragment extends Fragment implements View.OnClickListener {

    private static final String[] TILE_SERVERS = {
            "http://a.tile.openstreetmap.org/", "http://b.tile.openstreetmap.org/", "http://c.tile.openstreetmap.org/"};

    protected MapView mapView;
    private MyLocationNewOverlay locationOverlay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // osmdroid hands each fetched tile on through its file cache: one in the app's own storage
        File tiles = new File(getContext().getCacheDir(), "osmdroid");
        tiles.mkdirs();
        OpenStreetMapTileProviderConstants.setCachePath(tiles.getPath());
    }

    protected void setupMap(View root) {
        Context context = getContext();
        OpenStreetMapTileProviderConstants.setUserAgentValue(context.getPackageName());
        mapView = (MapView) root.findViewById(R.id.map);
        String[] servers = new String[TILE_SERVERS.length];
        for (int i = 0; i < servers.length; i++) {
            servers[i] = WebClient.rewriteUrl(TILE_SERVERS[i]);
        }
        mapView.setTileSource(new XYTileSource("Mapnik", 0, 18, 256, ".png", servers));
        mapView.setMultiTouchControls(true);
        mapView.setBuiltInZoomControls(true);
        mapView.setMapListener(new MapListener() {
            @Override
            public boolean onScroll(ScrollEvent event) {
                return onMapMoved();
            }

            @Override
            public boolean onZoom(ZoomEvent event) {
                return onMapZoomed();
            }
        });
        // first overlay, so it hears only the taps the markers above it leave
        mapView.getOverlays().add(new Overlay(context) {
            @Override
            protected void draw(Canvas canvas, MapView map, boolean shadow) {
                // it shows nothing: it only hears taps
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent event, MapView map) {
                return onMapTapped();
            }
        });
        View location = root.findViewById(R.id.btLocation);
        if (location != null) {
            location.setOnClickListener(this);
        }
    }

    /** Shows the device location on the map (once); it is looked for while the screen is resumed. */
    protected void enableLocation() {
        if (locationOverlay != null || mapView == null) {
            return;
        }
        int precision = AppPreferences.getInstance(getContext()).getInt("locationPrecision", 2);
        locationOverlay = new MyLocationNewOverlay(getContext(), new FinderProvider(new LocationFinder(getContext(), null, precision)), mapView);
        mapView.getOverlays().add(locationOverlay);
        if (isResumed()) {
            locationOverlay.enableMyLocation();
        }
    }

    /** The map moved; true when handled. */
    public boolean onMapMoved() {
        return false;
    }

    /** The map zoomed; true when handled. */
    public boolean onMapZoomed() {
        return false;
    }

    /** A tap on the map away from the markers; true when handled. */
    protected boolean onMapTapped() {
        return false;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btLocation) {
            GeoPoint here = locationOverlay != null ? locationOverlay.getMyLocation() : null;
            if (here != null) {
                mapView.getController().animateTo(here);
            } else {
                Toast.makeText(getContext(), R.string.location_unknown, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (locationOverlay != null) {
            locationOverlay.enableMyLocation();
        }
    }

    @Override
    public void onPause() {
        if (locationOverlay != null) {
            locationOverlay.disableMyLocation();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        if (mapView != null) {
            mapView.onDetach();
        }
        locationOverlay = null;
        super.onDestroyView();
    }

    /** The app's LocationFinder as the map's location provider. */
    private static class FinderProvider implements IMyLocationProvider {
        private final LocationFinder finder;

        FinderProvider(LocationFinder finder) {
            this.finder = finder;
        }

        @Override
        public boolean startLocationProvider(final IMyLocationConsumer consumer) {
            finder.activate(location -> consumer.onLocationChanged(location, this));
            return true;
        }

        @Override
        public void stopLocationProvider() {
            finder.deactivate();
        }

        @Override
        public Location getLastKnownLocation() {
            return finder.getLastLocation();
        }
    }
}
