/*
 * Shows stations on an osmdroid map as one overlay of OverlayItems, with the same contextual
 * action bar and a reusable info window view for the picked station. The loader returns a
 * Collection of stations, and onLoadFinished stores it, centres on the initial station if there is
 * one, and calls refreshMarkers. refreshMarkers swaps stationOverlay for a new overlay holding
 * only the stations that pass the zoom-bucket rule and lie inside the box. It records each item's
 * station in overlayItemStations, which item taps use to find the station. onMapMoved defers
 * refreshes through the handler, so a burst of moves costs a single delayed message.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.ResourceProxy;
import org.osmdroid.api.IGeoPoint;
import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.elvarix.orariotreni.app.activities.BaseOSMMapFragment;
import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.treni_lite.R;

public class MainOSMMapFragment extends BaseOSMMapFragment implements
        LoaderManager.LoaderCallbacks,
        ActionMode.Callback,
        ItemizedIconOverlay.OnItemGestureListener {
    private Station selectedStation;
    private Collection<Station> stations;
    private View infoWindowView;
    private ActionMode actionMode;
    Station initialStation;
    private boolean shouldUpdateTitle;
    private ResourceProxy resourceProxy;
    /**
     * Starts at -1, so the first refresh always updates the title.
     */
    private float zoomBucket = -1;
    /**
     * The overlay now on the map, kept so the next refresh can remove it before adding its
     * replacement.
     */
    private ItemizedIconOverlay<OverlayItem> stationOverlay = null;
    private Map<OverlayItem, Station> overlayItemStations = new HashMap<>();
    private Handler handler = new MarkersRefreshHandler(this);

    private View.OnClickListener infoWindowClickListener = new InfoWindowClickListener(this);

    /**
     * Shows the single info window view for selectedStation, which must be set first. The view is
     * removed before being re-added, since a view can have only one parent. It is then tagged with
     * the station, titled, anchored bottom-centre at geoPoint and lifted by 8 dp, for example 16
     * pixels on density 2.
     */
    private void showInfoWindow(IGeoPoint geoPoint) {
        mapView.removeView(infoWindowView);
        infoWindowView.setTag(selectedStation);
        TextView txtTitle = (TextView) infoWindowView.findViewById(R.id.tvTitle);
        txtTitle.setText(selectedStation.name);

        int markerHeight = (int) (8 * getResources().getDisplayMetrics().density);
        MapView.LayoutParams lp = new MapView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                geoPoint, MapView.LayoutParams.BOTTOM_CENTER, 0, -markerHeight);
        mapView.addView(infoWindowView, lp);
        mapView.getController().animateTo(geoPoint);
    }

    /**
     * Three buckets here: a zoom level above 10 gives 2, above 7 gives 1, and otherwise 0. For
     * example, level 8 gives 1 and level 10 still gives 1.
     */
    private int computeZoomBucket() {
        int bucket = 0;
        if(mapView != null) {
            float zoom = mapView.getZoomLevel();
            if(zoom > 10) {
                bucket = 2;
            }
            else if(zoom > 7) {
                bucket = 1;
            }
        }
        return bucket;
    }

    final void refreshMarkers() {
        if(mapView == null || stations == null) {
            return;
        }
        int bucket = computeZoomBucket();
        // Only the title waits for a bucket change; the overlay below is rebuilt on every call.
        if(zoomBucket != bucket) {
            zoomBucket = bucket;
            if(shouldUpdateTitle && isAdded()) {
                switch(computeZoomBucket()) {
                    case 0: ThemedActivity.setActivityTitle(getActivity(), "Grandi Stazioni"); break;
                    case 1: ThemedActivity.setActivityTitle(getActivity(), "Cento Stazioni"); break;
                    case 2: ThemedActivity.setActivityTitle(getActivity(), R.string.all_stations); break;
                }
            }
        }
        if(stationOverlay != null) {
            mapView.getOverlays().remove(stationOverlay);
        }
        // The items of the removed overlay go with it.
        overlayItemStations.clear();
        // Only stations inside this box get items, which limits each rebuild to the area around
        // the view.
        BoundingBoxE6 box = mapView.getProjection().getBoundingBox().increaseByScale(4);
        List<OverlayItem> overlays = new ArrayList<>();
        for (Station station : stations) {
            // Same rule as the Google map fragment: bucket 0 shows only priority 2, bucket 1 adds
            // priority 1 and bucket 2 shows all. Zero coordinates or a name containing "tutte le
            // stazioni" are never shown.
            boolean show = station.latitude != 0 && station.longitude != 0 && !station.name.contains("tutte le stazioni")
                    && (bucket > 0 || station.priority == 2)
                    && (bucket >= 2 || station.priority == 2 || station.priority == 1);
            if (show) {
                GeoPoint position = new GeoPoint(station.latitude, station.longitude);
                if(box.contains(position)) {
                    OverlayItem overlayItem = new OverlayItem(station.name, "", position);
                    overlayItem.setMarkerHotspot(OverlayItem.HotspotPlace.CENTER);
                    overlays.add(overlayItem);
                    // Each item maps back to its station so a tap can find it.
                    overlayItemStations.put(overlayItem, station);
                }
            }
        }
        // The fragment itself receives item gestures for the new overlay, built with
        // resourceProxy.
        stationOverlay = new ItemizedIconOverlay<>(overlays, this, resourceProxy);
        stationOverlay.setDrawFocusedItem(false);
        mapView.getOverlays().add(stationOverlay);
        mapView.invalidate();
    }

    /**
     * Each call cancels the pending message 0 and posts a new one 200 ms out. After a quick series
     * of moves, only one message is delivered, 200 ms after the last move. Returns false.
     */
    @Override
    public final boolean onMapMoved() {
        // delay the refresh until the map has settled
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, 200);
        return false;
    }

    /**
     * Selects the tapped item's station, starts the action mode if none is open, retitles it and
     * shows the info window at the item's point. Returns true.
     */
    @Override
    public final boolean onItemSingleTapUp(int index, Object item) {
        OverlayItem overlayItem = (OverlayItem) item;
        selectedStation = overlayItemStations.get(overlayItem);
        if(actionMode == null) {
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        actionMode.setTitle(selectedStation.name);
        showInfoWindow(overlayItem.getPoint());
        return true;
    }

    @Override
    public final boolean onItemLongPress(int index, Object item) {
        return false;
    }

    /**
     * Rebuilds the markers for the current view and returns false.
     */
    @Override
    public final boolean onMapZoomed() {
        refreshMarkers();
        return false;
    }

    /**
     * Finishes the action mode, clears the selection and removes the info window, then returns
     * true.
     */
    @Override
    protected final boolean onMapTapped() {
        if(actionMode != null) actionMode.finish();
        selectedStation = null;
        mapView.removeView(infoWindowView);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        if(!isAdded()) return true;
        Intent intent = null;
        try {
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
        actionMode.finish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(shouldUpdateTitle) ThemedActivity.setActivityTitle(getActivity(), R.string.menu_main_map);

        // The controller gets 5 and the starting point before the loader starts, so the first
        // refresh works from that view.
        mapView.getController().setZoom(5);
        mapView.getController().setCenter(new GeoPoint(42.968287,12.693659));

        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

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
    public Loader<Collection<Station>> onCreateLoader(int id, Bundle args) {
        return new StationsLoader(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // infoWindowView is inflated without a parent so that showInfoWindow can attach it to
        // mapView later.
        View view = inflater.inflate(R.layout.fragment_main_map_osm, container, false);

        infoWindowView = inflater.inflate(R.layout.infowindow_map_osm, null);
        infoWindowView.setOnClickListener(infoWindowClickListener);

        // resourceProxy must exist before any refresh, since each new overlay is built with it.
        resourceProxy = new OsmResourceProxy(getContext());
        setupMap(view);

        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        this.actionMode = null;
        selectedStation = null;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Collection<Station> stations = (Collection<Station>) data;
        // With an initial station, the map centres on it, the controller gets 11, and the station
        // becomes the selection with its info window shown. Any failure is swallowed and loading
        // carries on.
        if(initialStation != null && initialStation.longitude != 0 && initialStation.latitude != 0) {
            try {
                GeoPoint point = new GeoPoint(initialStation.latitude, initialStation.longitude);
                mapView.getController().setCenter(point);
                mapView.getController().setZoom(11);
                selectedStation = initialStation;
                showInfoWindow(point);
            } catch (Throwable ignored) { }
        }
        this.stations = stations;
        refreshMarkers();
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
        enableLocation();
    }
}
