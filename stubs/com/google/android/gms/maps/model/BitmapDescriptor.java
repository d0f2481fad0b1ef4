package com.google.android.gms.maps.model;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;

/**
 * Stands in for the Google Maps Android API's BitmapDescriptor (Play services are not served):
 * the image of a marker, a default marker of a hue or an app drawable (see
 * BitmapDescriptorFactory).
 */
public final class BitmapDescriptor {

    private final float hue;
    private final int resourceId;

    BitmapDescriptor(float hue, int resourceId) {
        this.hue = hue;
        this.resourceId = resourceId;
    }

    /** Stand-in only: the image as a drawable, for the stand-in map view to draw. */
    public Drawable toDrawable(Context context) {
        if (resourceId != 0) {
            return ContextCompat.getDrawable(context, resourceId);
        }
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(Color.HSVToColor(new float[]{hue, 1f, 0.9f}));
        dot.setStroke(2, Color.WHITE);
        int size = Math.round(16 * context.getResources().getDisplayMetrics().density);
        dot.setSize(size, size);
        return dot;
    }
}
