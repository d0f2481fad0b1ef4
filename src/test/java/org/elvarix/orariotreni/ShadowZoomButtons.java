package org.elvarix.orariotreni;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ZoomButtonsController;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;

/**
 * Robolectric's ZoomButtonsController builds no zoom buttons, so the controller's own setters
 * throw; osmdroid's MapView calls them on every zoom and tile source change. Under this shadow
 * (robolectric.properties) the controller keeps their state instead and shows no buttons.
 */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {

    private boolean visible;
    private boolean zoomInEnabled = true;
    private boolean zoomOutEnabled = true;

    @Implementation
    protected void setZoomInEnabled(boolean enabled) {
        zoomInEnabled = enabled;
    }

    @Implementation
    protected void setZoomOutEnabled(boolean enabled) {
        zoomOutEnabled = enabled;
    }

    /** Whether the zoom buttons would let the map zoom in and out. */
    public boolean[] getZoomEnabled() {
        return new boolean[]{zoomInEnabled, zoomOutEnabled};
    }

    @Implementation
    protected void setVisible(boolean visible) {
        this.visible = visible;
    }

    @Implementation
    protected boolean isVisible() {
        return visible;
    }

    @Implementation
    protected boolean onTouch(View view, MotionEvent event) {
        return false;
    }
}
