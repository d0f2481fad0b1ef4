package org.elvarix.orariotreni.app.pro.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Runs the OSM main map's marker refresh when its message 0 comes due, while the fragment is
 * still there.
 */
class MarkersRefreshHandler extends Handler {
    private final WeakReference<MainOSMMapFragment> fragment;

    MarkersRefreshHandler(MainOSMMapFragment fragment) {
        super(Looper.getMainLooper());
        this.fragment = new WeakReference<MainOSMMapFragment>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
        MainOSMMapFragment map = fragment.get();
        if (msg.what == 0 && map != null && map.isAdded()) {
            map.refreshMarkers();
        }
    }
}
