package org.elvarix.orariotreni.app.activities;

import org.osmdroid.views.overlay.OverlayItem;

import java.util.Comparator;

import org.elvarix.orariotreni.model.Stop;

/**
 * Drawing order of the osmdroid train map's stop markers (later ones are drawn on top): passed
 * stops first, then plain ones, special ones, and cancelled ones last, the marker drawables'
 * precedence. A stable sort keeps the route order within each kind.
 */
class StopOrderComparator implements Comparator<OverlayItem> {

    private final TrainMapOSMFragment fragment;

    StopOrderComparator(TrainMapOSMFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public int compare(OverlayItem a, OverlayItem b) {
        return Integer.compare(rank(fragment.markerStops.get(a)), rank(fragment.markerStops.get(b)));
    }

    private static int rank(Stop stop) {
        if (stop.cancelled) {
            return 3;
        } else if (stop.passed) {
            return 0;
        } else if (stop.special) {
            return 2;
        }
        return 1;
    }
}
