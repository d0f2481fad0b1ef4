package org.elvarix.orariotreni.app.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.maps.LocationSource;

import java.util.List;

/**
 * Finds the device location with android.location.LocationManager and hands each better fix to
 * its listener (and to the map it is the location source of). The precision is the setting
 * "locationPrecision": 0 GPS, 1 GPS and network, 2 network (the default), 3 location turned off
 * (start finds nothing). Fixes arrive on the main thread, so a finder can be started from any
 * thread, also from one without a Looper, and polled with getLastLocation.
 */
public class LocationFinder implements LocationSource, LocationListener {

    private static final int PRECISION_OFF = 3;
    private static final long MIN_TIME = 10000L;
    private static final float MIN_DISTANCE = 10f;
    /** A fix this much newer replaces the current one even when it is less accurate. */
    private static final long STALE_AFTER = 120000L;

    private final LocationManager manager;
    private final OnLocationChangedListener listener;
    private final int precision;
    private OnLocationChangedListener mapListener;
    private volatile Location lastLocation;
    private boolean started;

    public LocationFinder(Context context, OnLocationChangedListener listener, int precision) {
        this.manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        this.listener = listener;
        this.precision = precision;
    }

    /**
     * Asks the precision's providers for updates and takes their last known fixes at once. Does
     * nothing when started already, when location is turned off or without permission.
     */
    public synchronized void start() {
        if (started || manager == null) {
            return;
        }
        List<String> available = manager.getAllProviders();
        for (String provider : providers(precision)) {
            if (!available.contains(provider)) {
                continue;
            }
            try {
                manager.requestLocationUpdates(provider, MIN_TIME, MIN_DISTANCE, this, Looper.getMainLooper());
                started = true;
                Location known = manager.getLastKnownLocation(provider);
                if (known != null) {
                    onLocationChanged(known);
                }
            } catch (SecurityException e) {
                // no location permission: nothing to find
            }
        }
    }

    /** Ends the updates; safe when never started. */
    public synchronized void stop() {
        if (started) {
            manager.removeUpdates(this);
            started = false;
        }
    }

    /** The best fix found so far, or null. */
    public Location getLastLocation() {
        return lastLocation;
    }

    @Override
    public void activate(OnLocationChangedListener listener) {
        mapListener = listener;
        if (lastLocation != null) {
            listener.onLocationChanged(lastLocation);
        }
        start();
    }

    @Override
    public void deactivate() {
        mapListener = null;
        stop();
    }

    @Override
    public void onLocationChanged(Location location) {
        if (!isBetter(location, lastLocation)) {
            return;
        }
        lastLocation = location;
        if (listener != null) {
            listener.onLocationChanged(location);
        }
        OnLocationChangedListener map = mapListener;
        if (map != null) {
            map.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    @Override
    public void onProviderEnabled(String provider) {}

    @Override
    public void onProviderDisabled(String provider) {}

    private static String[] providers(int precision) {
        switch (precision) {
            case 0: return new String[] { LocationManager.GPS_PROVIDER };
            case 1: return new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };
            case PRECISION_OFF: return new String[0];
            default: return new String[] { LocationManager.NETWORK_PROVIDER };
        }
    }

    /** A newer fix wins unless it is less accurate and not yet two minutes newer. */
    private static boolean isBetter(Location fix, Location current) {
        if (current == null) {
            return true;
        }
        long newer = fix.getTime() - current.getTime();
        if (newer > STALE_AFTER) {
            return true;
        }
        return newer > 0 && (!fix.hasAccuracy() || !current.hasAccuracy() || fix.getAccuracy() <= current.getAccuracy());
    }
}
