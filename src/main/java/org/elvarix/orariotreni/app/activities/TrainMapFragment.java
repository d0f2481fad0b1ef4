/*
 * Draws a train's route on a Google Maps MapView: one coloured marker per located stop joined by a
 * polyline, together with the device location. The Train comes from saved state, from fragment
 * arguments, or later from TrainLoadedEvent on the App bus. drawRoute keeps it until both the
 * fragment is added and the GoogleMap exists, which is why onMapReady and onResume retry drawing
 * while routeDrawn is false. Every lifecycle call is forwarded to the MapView, each wrapped so a
 * map failure does not crash the host. Location permission is asked for in onStart; the
 * LocationFinder is started once permission is granted, again on each resume, and stopped in
 * onPause.
 */
package org.elvarix.orariotreni.app.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.squareup.otto.Subscribe;

import java.util.HashMap;
import java.util.Map;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.events.TrainLoadedEvent;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.LocationFinder;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.orariotreni.common.ThemeOptions;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class TrainMapFragment extends Fragment implements GoogleMap.OnCameraIdleListener, OnMapReadyCallback {

    /**
     * Null until onMapReady gives the map of the current view; drawRoute draws nothing while it is
     * null.
     */
    GoogleMap map;
    private MapView mapView;
    /**
     * Maps each added marker back to the Stop it was made for.
     */
    Map<Marker, Stop> markerStops = new HashMap<>();
    private Train train;
    private Polyline routePolyline;
    /**
     * Set as soon as a drawing pass begins and reset for each new view. After that, only
     * TrainLoadedEvent triggers another draw on that view.
     */
    private boolean routeDrawn = false;
    /**
     * Read once per view creation. It enables both the themed map style in onMapReady and the
     * zoom-dependent line hiding in onCameraIdle().
     */
    private boolean trackVisible;
    private LocationFinder locationTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_train_map, null);
        AppPreferences prefs = AppPreferences.getInstance(getContext());
        // The precision preference defaults to 2 and is handed to the LocationFinder. onStart
        // skips the permission request when it is 3.
        int precision = prefs.getInt("locationPrecision", 2);
        trackVisible = prefs.mapTrackVisible.get();
        locationTracker = new LocationFinder(getActivity(), null, precision);
        mapView = (MapView) v.findViewById(R.id.map);
        // A new view (back from the back stack or a pager) has a new map to ask for and draw on.
        map = null;
        routeDrawn = false;
        try {
            // An initialisation failure is only printed; the view is still returned.
            MapsInitializer.initialize(getActivity());
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return v;
    }

    /**
     * Walks the view tree depth first. Every SurfaceView found gets a transparent background, and
     * nested ViewGroups are searched recursively.
     */
    private void clearSurfaceBackgrounds(ViewGroup vg) {
        int count = vg.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = vg.getChildAt(i);
            if (child instanceof ViewGroup) {
                clearSurfaceBackgrounds((ViewGroup) child);
            } else if (child instanceof SurfaceView) {
                child.setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

    /**
     * draws train stops on top of the map
     *
     * @param train the train to be drawn; null draws nothing
     */
    private void drawRoute(Train train) {
        // The train is remembered even when it cannot be drawn yet, so a later onMapReady or
        // onResume can draw it. A null argument keeps the previously stored train.
        if (train != null) {
            this.train = train;
        }
        // All four checks are needed: getResources requires the fragment to be added, and markers
        // require a map.
        if (isAdded() && train != null && train.stops != null && map != null) {
            routeDrawn = true;
            Resources res = getResources();
            int padding = res.getDimensionPixelOffset(R.dimen.grid);

            try {
                routePolyline = null;
                // Clearing removes the previous markers, their stops and the line, so a new
                // TrainLoadedEvent replaces the route instead of adding to it.
                map.clear();
                markerStops.clear();
                LatLngBounds.Builder bounds = LatLngBounds.builder();
                PolylineOptions route = new PolylineOptions();
                // The line width in pixels equals the display density, i.e. one
                // density-independent pixel; a density of 3.0 gives 3 px.
                route.width(getResources().getDisplayMetrics().density);
                for (Stop stop : train.stops) {
                    // A stop with a zero latitude or longitude is treated as having no position.
                    // It is left out of the bounds, the line and the markers.
                    if (stop.longitude != 0 && stop.latitude != 0) {
                        LatLng position = new LatLng(stop.latitude, stop.longitude);
                        bounds.include(position);
                        route.add(position);
                        // The marker hue is the first match in this order: cancelled red, passed
                        // azure, special yellow, otherwise orange. A stop that is both cancelled
                        // and passed is still red.
                        float hue = stop.cancelled ? BitmapDescriptorFactory.HUE_RED : (stop.passed ? BitmapDescriptorFactory.HUE_AZURE
                                : (stop.special ? BitmapDescriptorFactory.HUE_YELLOW : BitmapDescriptorFactory.HUE_ORANGE));

                        BitmapDescriptor icon = Analytics.markerIcon(hue);
                        Marker marker = map.addMarker(new MarkerOptions().position(position).title(stop.station).icon(icon));
                        markerStops.put(marker, stop);
                    }
                }
                routePolyline = map.addPolyline(route);
                // The zoom is posted 1000 ms later on the calling thread's Handler. It receives
                // the bounds of all located stops and the grid dimension in pixels.
                new Handler().postDelayed(new RouteZoomTask(this, bounds, padding), 1000);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    // camera listener: the route line is only shown below zoom 10.8
    @Override
    public final void onCameraIdle() {
        // Example: at zoom 9.5 the line is shown, at 11 it is hidden. Nothing changes when
        // trackVisible is off or no line has been drawn yet.
        if (trackVisible && routePolyline != null) {
            routePolyline.setVisible(map.getCameraPosition().zoom < 10.8f);
        }
    }

    @Override
    public final void onMapReady(GoogleMap googleMap) {
        map = googleMap;
        map.setOnCameraIdleListener(this);

        if (trackVisible) {
            // Drops the alpha byte and formats the rest in hex. A theme colour of 0xFF3F51B5
            // becomes "#3f51b5", which replaces the placeholder in the raw style text.
            String color = String.format("#%06x", ThemeOptions.getPrimaryColor(getContext()) & 0xffffff);
            String style = RawResourceReader.read(getContext(), R.raw.map_style).replace("$color_placehoder$", color);

            googleMap.setMapStyle(new MapStyleOptions(style));
        }

        clearSurfaceBackgrounds(mapView);
        try {
            // Before any route zoom, the camera starts at a fixed target at zoom 5.
            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(new LatLng(41.93988, 12.476806)).zoom(5).build()));
            googleMap.setLocationSource(locationTracker);

            // My-location is enabled only when fine or coarse location has been granted, since the
            // map throws SecurityException otherwise.
            if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                googleMap.setMyLocationEnabled(true);
            }

            googleMap.setOnInfoWindowClickListener(new StopInfoWindowListener(this, getActivity()));
        } catch (Throwable t) {
            t.printStackTrace();
        }
        if (!routeDrawn) {
            drawRoute(train);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // MapView requires its onCreate to be forwarded, and that call is made here rather
            // than in the fragment's onCreate.
            mapView.onCreate(savedInstanceState);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments, so a recreated fragment shows the last
        // train it had. That may be newer than the arguments after a TrainLoadedEvent.
        if (savedInstanceState != null && savedInstanceState.containsKey("train")) {
            train = savedInstanceState.getParcelable("train");
            savedInstanceState.remove("train");
        }
        else if(getArguments()!=null) {
            train = getArguments().getParcelable("train");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        try {
            if (mapView != null) {
                mapView.onDestroy();
            }
        } catch (Throwable t) {
        }
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        try {
            if (mapView != null) {
                mapView.onLowMemory();
            }
        } catch (Throwable t) {
        }
    }

    @Override
    public void onPause() {
        // Unregistering first stops TrainLoadedEvents from drawing into a paused map.
        App.getBus().unregister(this);
        try {
            if (mapView != null) {
                mapView.onPause();
            }
        } catch (Throwable t) {
        }
        // The tracker runs only between a start in onStart, onResume or onRequestPermissionsResult
        // and this stop.
        locationTracker.stop();
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 1 is the request made in onStart. The tracker starts only if the first result
            // is a grant.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationTracker.start();
                }
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (mapView != null) {
                mapView.onResume();
            }
        } catch (Throwable t) {
        }
        // The map is requested only while none has arrived; later resumes reuse it.
        if(map==null) {
            try {
                mapView.getMapAsync(this);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        try {
            App.getBus().register(this);
        } catch (Throwable t) {
        }
        if (!routeDrawn) {
            drawRoute(train);
        }
        // A pause without a stop (a dialog or split screen over the activity) has stopped it too.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationTracker.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        try {
            if (mapView != null) {
                mapView.onSaveInstanceState(outState);
            }
        } catch (Throwable t) {
        }
        // Saving the train lets onCreate restore it ahead of the arguments.
        if (train != null) {
            outState.putParcelable("train", train);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without fine location, permission is requested only when precision is not 3; at 3
            // the tracker is not started here at all. With the rationale flag set, a dialog is
            // shown and its OK is handled by TrainMapRationaleListener. Otherwise the system
            // prompt is requested directly with code 1.
            if (AppPreferences.getInstance(getContext()).getInt("locationPrecision", 2) != 3) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.location)
                            .setMessage(R.string.location_permission_description)
                            .setPositiveButton(android.R.string.ok, new TrainMapRationaleListener(this))
                            .show();
                } else {
                    //noinspection ResourceType
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
        } else {
            locationTracker.start();
        }
    }

    @Subscribe
    public void onTrainLoaded(TrainLoadedEvent event) {
        // Every event redraws, even after routeDrawn is set, replacing the route currently shown.
        drawRoute(event.getTrain());
    }
}
