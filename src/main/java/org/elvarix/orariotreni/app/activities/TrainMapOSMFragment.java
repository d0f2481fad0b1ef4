/*
 * Draws a train's route on the osmdroid map from BaseOSMMapFragment: a line in RouteOverlay, one
 * tappable marker per located stop, and an info window for the tapped stop. As in
 * TrainMapFragment, the Train comes from saved state, arguments or a TrainLoadedEvent. drawRoute
 * runs from onResume until it has drawn once on the current view, and again on every event. Each
 * drawing pass rebuilds the markers and the line, records the route's bounding box and schedules a
 * zoom to it. The user's show or hide choice for the line is stored under "map_track_visible" and
 * reapplied when the view is created.
 */
package org.elvarix.orariotreni.app.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.osmdroid.util.BoundingBoxE6;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapController;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.OverlayItem;
import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.events.TrainLoadedEvent;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.treni_lite.R;

public class TrainMapOSMFragment extends BaseOSMMapFragment implements ItemizedIconOverlay.OnItemGestureListener {

    private Train train;
    private RouteOverlay trackOverlay;
    private ItemizedIconOverlay<OverlayItem> stopMarkers;
    /**
     * A single view reused for every tapped stop. It is attached to mapView only while a stop is
     * selected.
     */
    private View infoWindowView;
    Map<OverlayItem, Stop> markerStops = new HashMap<>();
    /**
     * Box around all located stops from the last draw, in microdegrees (E6). It stays null until a
     * draw finds at least one located stop.
     */
    private BoundingBoxE6 routeBounds;
    private AppPreferences settings;
    private boolean routeDrawn = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        settings = AppPreferences.getInstance(getContext());

        View v = inflater.inflate(R.layout.fragment_train_map_osm, null);
        infoWindowView = inflater.inflate(R.layout.infowindow_route_osm, null);

        setupMap(v);

        trackOverlay = new RouteOverlay(getContext());
        mapView.getOverlays().add(trackOverlay);
        // A new view (back from the back stack or a pager) has no route drawn on it yet.
        routeDrawn = false;
        View btRoute = v.findViewById(R.id.btRoute);
        btRoute.setOnClickListener(this);

        // Restores the saved line visibility, which defaults to shown.
        trackOverlay.setTrackVisible(settings.getBoolean("map_track_visible", true));

        return v;
    }

    /**
     * Besides returning true, this removes any open info window.
     */
    @Override
    protected final boolean onMapTapped() {
        mapView.removeView(infoWindowView);
        return true;
    }

    /**
     * draws train stops on top of the map
     *
     * @param train the train to be drawn; null draws nothing
     */
    private void drawRoute(Train train) {
        // Unlike TrainMapFragment, the train is stored only when drawing actually happens, so a
        // call made too early keeps nothing.
        if (isAdded() && train != null && train.stops != null && mapView != null) {
            routeDrawn = true;
            this.train = train;
            List<OverlayItem> markers = new ArrayList<>();
            // The previous stop overlay, the marker map and the route points are all dropped
            // first, so each pass replaces the route.
            if(stopMarkers!=null) {
                mapView.getOverlays().remove(stopMarkers);
            }
            markerStops.clear();
            trackOverlay.clear();

            try {
                BoundingBoxE6 bounds = null;

                for (Stop stop : train.stops) {
                    // Stops with a zero coordinate have no position and are skipped entirely.
                    if (stop.longitude != 0 && stop.latitude != 0) {
                        GeoPoint loc = new GeoPoint(stop.latitude, stop.longitude);
                        // The box is grown one stop at a time, in the order north, east, south,
                        // west. Example: a stop at (45.0, 9.0) gives 45000000, 9000000, 45000000,
                        // 9000000. Adding (44.0, 11.0) widens it to 45000000, 11000000, 44000000,
                        // 9000000.
                        if(bounds==null) {
                            bounds = new BoundingBoxE6(loc.getLatitudeE6(), loc.getLongitudeE6(), loc.getLatitudeE6(), loc.getLongitudeE6());
                        }
                        else {
                            bounds = new BoundingBoxE6(
                                    Math.max(loc.getLatitudeE6(), bounds.getLatNorthE6()),
                                    Math.max(loc.getLongitudeE6(), bounds.getLonEastE6()),
                                    Math.min(loc.getLatitudeE6(), bounds.getLatSouthE6()),
                                    Math.min(loc.getLongitudeE6(), bounds.getLonWestE6()));
                        }
                        trackOverlay.addPoint(loc);

                        // Drawable precedence is cancelled, then passed, then special, then the
                        // plain marker.
                        int stopMarker = R.drawable.marker_none;
                        if(stop.cancelled) {
                            stopMarker = R.drawable.marker_cancelled;
                        } else if(stop.passed) {
                            stopMarker = R.drawable.marker_passed;
                        } else if(stop.special) {
                            stopMarker = R.drawable.marker_special;
                        }
                        OverlayItem marker = new OverlayItem(stop.station, "", loc);
                        marker.setMarker(getResources().getDrawable(stopMarker));
                        // The marker's bottom centre sits on the stop's point; the info window
                        // offset relies on this.
                        marker.setMarkerHotspot(OverlayItem.HotspotPlace.BOTTOM_CENTER);
                        markers.add(marker);
                        markerStops.put(marker, stop);
                    }
                }
                Collections.sort(markers, new StopOrderComparator(this));
                stopMarkers = new ItemizedIconOverlay<>(getContext(), markers, this);
                stopMarkers.setDrawFocusedItem(false);
                mapView.getOverlays().add(stopMarkers);
                mapView.invalidate();
                routeBounds = bounds;
                // With no located stop, bounds stays null and no zoom is scheduled. Otherwise
                // RouteBoundsTask runs 500 ms later.
                if(bounds!=null) {
                    new Handler().postDelayed(new RouteBoundsTask(this), 500);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /**
     * Package-visible. It does nothing until a draw has recorded bounds. It fits the box's span,
     * then centres the map on the box; failures are only printed.
     */
    final void zoomToRouteBounds() {
        if(routeBounds!=null) {
            try {
                ((MapController) mapView.getController()).zoomToSpan(routeBounds);
                mapView.getController().setCenter(routeBounds.getCenter());
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    public final boolean onItemSingleTapUp(final int index, final Object item) {
        OverlayItem stopMarker = (OverlayItem) item;
        // Any open window is removed first, so at most one is ever shown.
        mapView.removeView(infoWindowView);
        Stop stop = markerStops.get(stopMarker);
        if(stop!=null) {
            ((TextView)infoWindowView.findViewById(R.id.tvTitle)).setText(stop.station);
            ((TextView)infoWindowView.findViewById(R.id.tvDeparture)).setText(stop.departureTime);
            ((TextView)infoWindowView.findViewById(R.id.tvArrival)).setText(stop.arrivalTime);
            ((TextView)infoWindowView.findViewById(R.id.tvActualDeparture)).setText(stop.actualDeparture==null || stop.actualDeparture.equals(stop.departureTime) ? null : stop.actualDeparture);
            ((TextView)infoWindowView.findViewById(R.id.tvActualArrival)).setText(stop.actualArrival==null || stop.actualArrival.equals(stop.arrivalTime) ? null : stop.actualArrival);
            ((TextView)infoWindowView.findViewById(R.id.tvPlatform)).setText(stop.platform);
            ((TextView)infoWindowView.findViewById(R.id.tvActualPlatform)).setText(stop.actualPlatform==null || stop.actualPlatform.equals(stop.platform) ? null : stop.actualPlatform);

            // Pins the window by its bottom centre to the marker's point, no x offset, a y offset
            // of minus the marker drawable's height. This lifts it above a marker anchored at its
            // bottom centre.
            final org.osmdroid.views.MapView.LayoutParams layout = new org.osmdroid.views.MapView.LayoutParams(
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                    stopMarker.getPoint(), org.osmdroid.views.MapView.LayoutParams.BOTTOM_CENTER, 0, -stopMarker.getDrawable().getIntrinsicHeight());

            mapView.addView(infoWindowView, layout);
            mapView.getController().animateTo(stopMarker.getPoint());
        }
        // Returns true even when no stop matches, so a single tap is always consumed; long presses
        // return false.
        return true;
    }

    @Override
    public final boolean onItemLongPress(final int index, final Object item) {
        return false;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The zoom to the route starts from the main map's view of Italy.
        mapView.getController().setZoom(5);
        mapView.getController().setCenter(new GeoPoint(42.968287, 12.693659));
        // Also called here, but before any draw routeBounds is null, so it does nothing.
        zoomToRouteBounds();
        enableLocation();
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first. The btRoute case flips the line, redraws the map
        // and saves the new visibility.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btRoute:
                trackOverlay.setTrackVisible(!trackOverlay.isTrackVisible());
                mapView.invalidate();
                settings.putBoolean("map_track_visible", trackOverlay.isTrackVisible());
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments, keeping the last drawn train across
        // recreation.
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
    public void onPause() {
        try {
            App.getBus().unregister(this);
        } catch (IllegalArgumentException e) {
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            App.getBus().register(this);
        } catch (Throwable t) {
        }
        // Retries until one draw has happened on this view; events then take over redrawing.
        if (!routeDrawn) {
            drawRoute(train);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the train lets onCreate restore it ahead of the arguments.
        if (train != null) {
            outState.putParcelable("train", train);
        }
    }

    @Subscribe
    public void onTrainLoaded(TrainLoadedEvent event) {
        // Every event redraws, replacing the markers, the line and the bounds.
        drawRoute(event.getTrain());
    }
}
