/*
 * Map view from the osmdroid library, built from layout attributes, with an extra setScale entry
 * point that takes a float factor.
 */
package org.elvarix.orariotreni.app.views;

import android.content.Context;
import android.util.AttributeSet;

import org.osmdroid.views.MapView;

public class ScaledMapView extends MapView {
    public ScaledMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScale(float scale) {
    }
}
