package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.graphics.Paint;

import org.osmdroid.views.overlay.PathOverlay;

import org.elvarix.orariotreni.common.ThemeOptions;

/**
 * The train's route on the osmdroid map: a line in the theme colour through the stops' points, in
 * route order. When the track is hidden it is not drawn.
 */
class RouteOverlay extends PathOverlay {

    RouteOverlay(Context context) {
        super(ThemeOptions.getPrimaryColor(context), context);
        Paint paint = getPaint();
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    void setTrackVisible(boolean visible) {
        setEnabled(visible);
    }

    boolean isTrackVisible() {
        return isEnabled();
    }

    /** Removes every point. */
    void clear() {
        clearPath();
    }
}
