package com.google.android.gms.maps;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the Google Maps Android API's GoogleMap (Play services are not served): the map a
 * MapView hands out. It keeps the markers, lines, camera, style, location source and listeners
 * the app sets, and draws the lines, the markers, the open info window and the device location
 * (no tiles). A tap on a marker calls the marker-click listener (when it returns false the
 * marker's info window opens and the camera centres on it), a tap on an open info window calls
 * the info-window listener, any other tap closes the info windows and calls the map-click
 * listener; every camera move ends with the camera-idle listener.
 */
public final class GoogleMap {

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final MapView view;
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Marker images made so far, dropped on low memory. */
    private final Map<BitmapDescriptor, Drawable> icons = new HashMap<>();
    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void removeItem(Object item) {
            markers.remove(item);
            polylines.remove(item);
            view.invalidate();
        }

        @Override
        public void changed() {
            view.invalidate();
        }
    };
    private final LocationSource.OnLocationChangedListener locationListener = location -> {
        myLocation = location;
        owner.changed();
    };
    private CameraPosition camera = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    private MapStyleOptions style;
    private LocationSource locationSource;
    private Location myLocation;
    private boolean myLocationEnabled;
    private boolean active;
    private OnCameraIdleListener cameraIdleListener;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap(MapView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getIcon() == null) {
            options.icon(BitmapDescriptorFactory.defaultMarker());
        }
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline line = new Polyline(owner, options);
        polylines.add(line);
        view.invalidate();
        return line;
    }

    /** Removes every marker and line. */
    public void clear() {
        markers.clear();
        polylines.clear();
        icons.clear();
        view.invalidate();
    }

    /** Stand-in only: the markers on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    /** Stand-in only: the lines on the map, in the order they were added. */
    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.move.apply(getProjection());
        view.invalidate();
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** The stand-in does not animate: the camera moves at once. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Projection getProjection() {
        return new Projection(camera, view.getWidth(), view.getHeight(), view.getResources().getDisplayMetrics().density);
    }

    /** Returns false (and keeps the old style) when the text is no JSON array of style rules. */
    public boolean setMapStyle(MapStyleOptions style) {
        if (style != null) {
            try {
                new JSONArray(style.getJson());
            } catch (JSONException | NullPointerException e) {
                return false;
            }
        }
        this.style = style;
        view.invalidate();
        return true;
    }

    /** Throws SecurityException without a location permission, as the real one does. */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled && ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(view.getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("my location requires permission ACCESS_FINE_LOCATION or ACCESS_COARSE_LOCATION");
        }
        deactivateLocation();
        myLocationEnabled = enabled;
        activateLocation();
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /**
     * The source of the device location shown while my-location is on and the view is resumed.
     * The stand-in has no location of its own: without a source it shows none.
     */
    public void setLocationSource(LocationSource source) {
        deactivateLocation();
        locationSource = source;
        activateLocation();
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        cameraIdleListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** The view was resumed (true) or paused (false): the location source runs only in between. */
    void setActive(boolean active) {
        deactivateLocation();
        this.active = active;
        activateLocation();
    }

    private void activateLocation() {
        if (active && myLocationEnabled && locationSource != null) {
            locationSource.activate(locationListener);
        }
    }

    private void deactivateLocation() {
        if (active && myLocationEnabled && locationSource != null) {
            locationSource.deactivate();
        }
        myLocation = null;
    }

    /** A tap at view pixel (x, y). */
    void onTap(int x, int y) {
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (marker.isInfoWindowShown() && infoWindowBounds(marker).contains(x, y)) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
                return;
            }
        }
        for (int i = markers.size() - 1; i >= 0; i--) {
            Marker marker = markers.get(i);
            if (iconBounds(marker).contains(x, y)) {
                if (markerClickListener == null || !markerClickListener.onMarkerClick(marker)) {
                    hideInfoWindows();
                    marker.showInfoWindow();
                    moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder(camera).target(marker.getPosition()).build()));
                }
                return;
            }
        }
        hideInfoWindows();
        if (mapClickListener != null) {
            mapClickListener.onMapClick(getProjection().fromScreenLocation(new Point(x, y)));
        }
    }

    /** The view took a new size: the camera is at rest on the part of the map now shown. */
    void onResize() {
        if (cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    /** Moves the camera by a drag of (dx, dy) pixels; idle says whether the drag ended. */
    void onDrag(float dx, float dy, boolean idle) {
        Projection projection = getProjection();
        Point centre = projection.toScreenLocation(camera.target);
        camera = CameraPosition.builder(camera)
                .target(projection.fromScreenLocation(new Point(Math.round(centre.x - dx), Math.round(centre.y - dy)))).build();
        view.invalidate();
        if (idle && cameraIdleListener != null) {
            cameraIdleListener.onCameraIdle();
        }
    }

    void draw(Canvas canvas) {
        canvas.drawColor(style != null ? 0xFF2B2F36 : 0xFFEDEAE2);
        Projection projection = getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : polylines) {
            if (!line.isVisible()) {
                continue;
            }
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            Point last = null;
            for (LatLng point : line.getPoints()) {
                Point p = projection.toScreenLocation(point);
                if (last != null) {
                    canvas.drawLine(last.x, last.y, p.x, p.y, paint);
                }
                last = p;
            }
        }
        for (Marker marker : markers) {
            Drawable icon = icon(marker);
            icon.setBounds(iconBounds(marker));
            icon.draw(canvas);
        }
        paint.setStyle(Paint.Style.FILL);
        if (myLocation != null) {
            Point p = projection.toScreenLocation(new LatLng(myLocation.getLatitude(), myLocation.getLongitude()));
            paint.setColor(0xFF4285F4);
            canvas.drawCircle(p.x, p.y, 6 * density(), paint);
        }
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                Rect box = infoWindowBounds(marker);
                paint.setColor(Color.WHITE);
                canvas.drawRect(box, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(marker.getTitle(), box.left + 8 * density(), box.bottom - 8 * density(), paint);
            }
        }
    }

    private void hideInfoWindows() {
        for (Marker marker : markers) {
            if (marker.isInfoWindowShown()) {
                marker.hideInfoWindow();
            }
        }
    }

    /** Drops the marker images made so far; they are made again when drawn. */
    void trimMemory() {
        icons.clear();
    }

    private Drawable icon(Marker marker) {
        BitmapDescriptor descriptor = marker.getOptions().getIcon();
        Drawable icon = icons.get(descriptor);
        if (icon == null) {
            icon = descriptor.toDrawable(view.getContext());
            icons.put(descriptor, icon);
        }
        return icon;
    }

    private Rect iconBounds(Marker marker) {
        Drawable icon = icon(marker);
        int width = Math.max(1, icon.getIntrinsicWidth());
        int height = Math.max(1, icon.getIntrinsicHeight());
        Point p = getProjection().toScreenLocation(marker.getPosition());
        int left = Math.round(p.x - width * marker.getOptions().getAnchorU());
        int top = Math.round(p.y - height * marker.getOptions().getAnchorV());
        return new Rect(left, top, left + width, top + height);
    }

    private Rect infoWindowBounds(Marker marker) {
        Rect icon = iconBounds(marker);
        paint.setTextSize(14 * density());
        int width = Math.round(paint.measureText(String.valueOf(marker.getTitle())) + 16 * density());
        int height = Math.round(14 * density() + 16 * density());
        return new Rect(icon.centerX() - width / 2, icon.top - height, icon.centerX() + width / 2, icon.top);
    }

    private float density() {
        return view.getResources().getDisplayMetrics().density;
    }
}
