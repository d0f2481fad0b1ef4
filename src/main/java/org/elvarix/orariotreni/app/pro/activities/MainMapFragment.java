/*
 * Shows railway stations and routes on a Google map, with a contextual action bar for the station
 * whose marker is picked. A loader with id 0 supplies MainMapData, and onLoadFinished stores its
 * routes and stations, then calls refreshMarkers. refreshMarkers does nothing until onMapReady has
 * set googleMap. When the zoom bucket changes, it redraws routes and resets both marker lookups;
 * otherwise it adds or drops single markers against the visible bounds. markerStations and
 * stationMarkers must always hold the same pairs: the marker callbacks find stations through one,
 * and refreshMarkers checks whether a marker exists through the other.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.LocationFinder;
import org.elvarix.orariotreni.utils.RawResourceReader;
import org.elvarix.orariotreni.common.ThemeOptions;
import org.elvarix.orariotreni.model.Route;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class MainMapFragment extends Fragment implements LoaderManager.LoaderCallbacks, ActionMode.Callback,
        GoogleMap.OnCameraIdleListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        OnMapReadyCallback {

    private Station selectedStation;
    /**
     * Starts at -1, which no bucket from computeZoomBucket can equal, so the first refreshMarkers
     * call always takes the full redraw path.
     */
    private float zoomBucket = -1;
    private GoogleMap googleMap;
    private MapView mapView;
    private ActionMode actionMode;
    private Collection<Station> stations;
    private List<Route> routes;
    private boolean darkTheme;
    /**
     * Marker-to-station lookup used by the marker callbacks; kept in step with stationMarkers, its
     * reverse.
     */
    private Map<Marker, Station> markerStations;
    private Map<Station, Marker> stationMarkers;
    /**
     * Station from the "station" argument; refreshMarkers clears it the first time its marker is
     * created, so that step runs once.
     */
    private Station initialStation;
    private LocationFinder locationHelper;
    /**
     * Defaults to true; the "updateTitle" argument can turn off every title change this fragment
     * makes.
     */
    private boolean shouldUpdateTitle;

    /**
     * Walks the whole view tree under group depth first; only leaf views that are SurfaceView
     * instances get a transparent background, and all other views are left as they are.
     */
    private void makeSurfacesTransparent(ViewGroup group) {
        int childCount = group.getChildCount();
        for(int i=0;i< childCount;i++) {
            View child = group.getChildAt(i);
            if(child instanceof ViewGroup)
                makeSurfacesTransparent((ViewGroup) child);//recursive. if any view is SurfaceView, make it transparent.
            else if(child instanceof SurfaceView)
                child.setBackgroundColor(Color.TRANSPARENT);
        }
    }

    /**
     * Asks for the map only while googleMap is still null, so the repeated calls from
     * onActivityCreated and onResume stop asking once onMapReady has run; a failure is only logged
     * and the map stays unset.
     */
    private void setupMap() {
        if(googleMap != null) return;
        try {
            mapView.getMapAsync(this);
        } catch(Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps the value read as zoom to a bucket: above 10.75 gives 3, above 9 gives 2, above 7 gives
     * 1, and anything else gives 0. It also gives 0 when there is no map yet. For example, zoom
     * 9.5 gives 2 and exactly 9 gives 1, since every test is strict.
     */
    private int computeZoomBucket() {
        int bucket = 0;
        if(googleMap != null) {
            float zoom = googleMap.getCameraPosition().zoom;
            if(zoom > 10.75) {
                bucket = 3;
            }
            else if(zoom > 9) {
                bucket = 2;
            }
            else if(zoom > 7) {
                bucket = 1;
            }
        }
        return bucket;
    }

    private void refreshMarkers() {
        // Both the loaded data and the map are needed, so whichever arrives second must lead to
        // another call before any markers appear.
        if(stations == null) return;
        if (googleMap == null) {
            return;
        }
        GoogleMap map = googleMap;
        int bucket = computeZoomBucket();
        // Routes and the title change only when the bucket changes; panning within one bucket goes
        // straight to the per-station marker pass below.
        if(zoomBucket != bucket) {
            zoomBucket = bucket;
            // isAdded guards getActivity, which would be null for a detached fragment.
            if(shouldUpdateTitle && isAdded()) {
                switch(computeZoomBucket()) {
                    case 0: ThemedActivity.setActivityTitle(getActivity(), "Grandi Stazioni"); break;
                    case 1: ThemedActivity.setActivityTitle(getActivity(), "Cento Stazioni"); break;
                    case 2: ThemedActivity.setActivityTitle(getActivity(), R.string.all_stations); break;
                    case 3: ThemedActivity.setActivityTitle(getActivity(), R.string.all_stations); break;
                }
            }
            //update markers
            map.clear();
            // Both lookups are emptied together, so every visible station gets a fresh marker in
            // the pass below.
            stationMarkers.clear();
            markerStations.clear();
            // Two density-independent pixels; on a density of 3 this is 6 pixels.
            final float lineWidth = 2 * getResources().getDisplayMetrics().density;
            if(!darkTheme || zoomBucket < 3) { //don't show routes on dark theme, when zoom (i.e. markers) are visible
                if (routes != null) {
                    for (Route route : routes)
                        if (bucket >= 2 || route.important) {
                            PolylineOptions options = new PolylineOptions();
                            for (Route.RoutePoint point : route.points) {
                                // Points with a zero latitude or longitude are dropped, so a route
                                // with some missing coordinates still draws from the points that
                                // remain.
                                if (point.longitude != 0 && point.latitude != 0)
                                    options.add(new LatLng(point.latitude, point.longitude));
                            }
                            // A route color of 0 falls back to dark gray.
                            options.color(route.color != 0 ? route.color : Color.DKGRAY);
                            options.width(lineWidth);
                            map.addPolyline(options);
                        }
                }
            }
        }
        // Bounds of the visible region, used both to drop markers that have left it and to add
        // only markers inside it.
        LatLngBounds bounds = map.getProjection().getVisibleRegion().latLngBounds;
        for (Station station : stations) {
            Marker marker = stationMarkers.get(station);
            if(marker != null) {
                // A marker outside the bounds is removed from both lookups, so if the user pans
                // back, the else branch creates it again.
                if(!bounds.contains(marker.getPosition())) {
                    marker.remove();
                    markerStations.remove(marker);
                    stationMarkers.remove(station);
                }
            }
            else {
                // Stations with zero coordinates, or whose name contains "tutte le stazioni", are
                // never shown. Bucket 0 shows only priority 2, bucket 1 adds priority 1, and
                // bucket 2 and up show every priority. For example, a priority 1 station appears
                // from bucket 1 and a priority 0 station only from bucket 2.
                boolean show = station.latitude != 0 && station.longitude != 0 && !station.name.contains("tutte le stazioni")
                        && (bucket > 0 || station.priority == 2)
                        && (bucket >= 2 || station.priority == 2 || station.priority == 1);
                if (show) {
                    LatLng position = new LatLng(station.latitude, station.longitude);
                    if(bounds.contains(position)) {
                        BitmapDescriptor bitmap = Analytics.bitmapDescriptor(R.drawable.marker_default);
                        MarkerOptions markerOptions = new MarkerOptions().position(position).title(station.name).icon(bitmap)
                                .anchor(0.5f, 0.5f);
                        marker = map.addMarker(markerOptions);
                        markerStations.put(marker, station);
                        stationMarkers.put(station, marker);
                        // When the initial station's marker is first created, its info window is
                        // shown and initialStation is cleared, so this happens only once.
                        if (station.equals(initialStation)) {
                            initialStation = null;
                            marker.showInfoWindow();
                        }
                    }
                }
            }
        }
    }


    /**
     * Re-runs refreshMarkers with the current camera, so markers are added or dropped for whatever
     * area is now visible.
     */
    @Override
    public void onCameraIdle() {
        refreshMarkers();
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // setupMap may have asked twice (onActivityCreated, then onResume) before the first answer
        if(googleMap == map) return;
        googleMap = map;

        // With the dark theme, the raw map_style JSON gets its placeholder replaced by the theme's
        // primary color as hex. For example, 0xFF3F51B5 is masked to 0x3F51B5 and becomes
        // "#3f51b5".
        if(darkTheme) {
            String color = String.format("#%06x", 0xFFFFFF & ThemeOptions.getPrimaryColor(getContext()));
            String json = RawResourceReader.read(getContext(), R.raw.map_style);
            json = json.replace("$color_placehoder$", color);
            map.setMapStyle(new MapStyleOptions(json));
        }

        makeSurfacesTransparent(mapView);
        try {
            //center of italy
            LatLng center = new LatLng(41.93988,12.476806);
            float zoom = 5;
            // the stations came before the map: start on the initial station, as onLoadFinished does
            if(stations != null && initialStation != null && initialStation.longitude != 0 && initialStation.latitude != 0) {
                center = new LatLng(initialStation.latitude, initialStation.longitude);
                zoom = 11;
            }
            CameraUpdate update = CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(center).zoom(zoom).build());
            googleMap.moveCamera(update);
        } catch (Throwable ignored) {
        }
        // The fragment registers itself under each of the four listener interfaces it implements,
        // then registers locationHelper.
        googleMap.setOnCameraIdleListener(this);
        googleMap.setOnMarkerClickListener(this);
        googleMap.setOnMapClickListener(this);
        googleMap.setOnInfoWindowClickListener(this);
        googleMap.setLocationSource(locationHelper);
        refreshMarkers();
        // This call can throw SecurityException; it comes last, so all listeners are already
        // registered if that happens.
        try {
            googleMap.setMyLocationEnabled(true);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens StationDetails for the station behind the marker, passing only its name under
     * "station_name".
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        Station station = markerStations.get(marker);
        Intent intent = new Intent(getActivity(), StationDetails.class);
        intent.putExtra("station_name", station.name);
        startActivity(intent);
    }

    /**
     * Finishes any open action mode and clears the selection; onDestroyActionMode then nulls
     * actionMode.
     */
    @Override
    public void onMapClick(LatLng latLng) {
        if(actionMode != null) actionMode.finish();
        selectedStation = null;
    }

    /**
     * Selects the station, starts the contextual action bar only if none is open, and retitles it
     * with the station name, so a second marker pick reuses the same action mode. Returns false.
     */
    @Override
    public boolean onMarkerClick(Marker marker) {
        selectedStation = markerStations.get(marker);
        if(actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        actionMode.setTitle(selectedStation.name);
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        // Returns true without acting when the fragment is detached, since starting an activity
        // needs an attached fragment.
        if(!isAdded()) return true;
        Intent intent = null;
        try {
            // The navigator item opens a google.navigation URI; every other item opens a geo URI
            // at zoom 18, for example "geo:45.0,9.0?z=18".
            if (menuItem.getItemId() == R.id.navigator) {
                intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("google.navigation:q=" + selectedStation.latitude + "," + selectedStation.longitude));
            } else {
                intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse("geo:" + selectedStation.latitude + "," + selectedStation.longitude + "?z=18"));
            }
            startActivity(intent);
        }
        catch(Throwable e) {
            Toast.makeText(getActivity(), R.string.unable_launch_activity, Toast.LENGTH_SHORT).show();
        }
        // The action mode is finished in every case, which also clears selectedStation through
        // onDestroyActionMode.
        actionMode.finish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Precision defaults to 2 when the preference is unset; onStart reads the same key and
        // skips the permission request when it is 3.
        int precision = AppPreferences.getInstance(getActivity()).getInt("locationPrecision", 2);
        locationHelper = new LocationFinder(getActivity(), null, precision);
        if(shouldUpdateTitle) ThemedActivity.setActivityTitle(getActivity(),R.string.menu_main_map);
        // Forwards the creation to the MapView
        mapView.onCreate(savedInstanceState);

        // setupMap runs after the MapView has received the saved state.
        setupMap();

        // The result comes back in onLoadFinished, which may run before onMapReady.
        getLoaderManager().initLoader(0, null, this);

        Analytics.trackScreen("Main Map");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here, before any view or loader exists, so refreshMarkers never sees them null.
        markerStations = new HashMap<>();
        stationMarkers = new HashMap<>();

        shouldUpdateTitle = true;
        Bundle args = getArguments();
        if(args != null) {
            initialStation = args.getParcelable("station");
            shouldUpdateTitle = args.getBoolean("updateTitle", true);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        MenuInflater inflater = actionMode.getMenuInflater();
        inflater.inflate(R.menu.main_map_cab, menu);
        return true;
    }

    @Override
    public Loader<MainMapData> onCreateLoader(int id, Bundle args) {
        return new MainMapLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_main_map, null);

        // Read before the map is requested, because onMapReady and refreshMarkers both depend on
        // it.
        darkTheme = AppPreferences.getInstance(getContext()).darkTheme.get();
        mapView = (MapView) view.findViewById(R.id.map);

        // An initialization failure is only logged; the view is returned either way.
        try {
            MapsInitializer.initialize(getActivity());
        } catch(Throwable e) {
            e.printStackTrace();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        if(mapView != null) mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Nulling actionMode lets the next marker pick start a new one.
        this.actionMode = null;
        selectedStation = null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object result) {
        MainMapData data = (MainMapData) result;
        // Moves the camera to the initial station with 11 when it has coordinates. If googleMap is
        // still null, the exception is swallowed and the camera stays where it is.
        if(initialStation != null && initialStation.longitude != 0 && initialStation.latitude != 0) {
            try {
                LatLng center = new LatLng(initialStation.latitude, initialStation.longitude);
                CameraUpdate update = CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(center).zoom(11).build());
                googleMap.moveCamera(update);
            } catch (Throwable ignored) {
            }
        }
        // Routes and stations are stored before refreshMarkers so the call sees the new data; the
        // call returns early if the map is not ready.
        this.routes = data.routes;
        this.stations = data.stations;
        refreshMarkers();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if(mapView != null) mapView.onLowMemory();
    }

    @Override
    public void onPause() {
        if(mapView != null) mapView.onPause();
        // Stops location updates; onResume restarts them when permission is already granted.
        locationHelper.stop();
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one both requestPermissions calls in onStart use; only a grant
        // starts location updates, and a denial does nothing.
        switch (requestCode) {
            case 1: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationHelper.start();
                }
                return;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(mapView != null) mapView.onResume();

        // Retries the map request on every resume until onMapReady has set googleMap.
        setupMap();
        if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationHelper.start();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(mapView != null) mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Without fine location permission, nothing is requested when locationPrecision is 3.
        // Otherwise the request is made directly, or first through a rationale dialog when the
        // platform asks for one.
        if(ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            if (AppPreferences.getInstance(getContext()).getInt("locationPrecision", 2) != 3) {
                if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.location)
                            .setMessage(R.string.location_permission_description)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The dialog's OK button requests permission only on API 23
                                    // and later.
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                        requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                                }
                            }).show();
                } else {
                    requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                }
            }
        }
        else {
            locationHelper.start();
        }
    }

    @Override
    public void onStop() {
        // Finishing here keeps the contextual bar from outliving the visible fragment.
        if(actionMode != null) {
            actionMode.finish();
        }
        super.onStop();
    }
}
