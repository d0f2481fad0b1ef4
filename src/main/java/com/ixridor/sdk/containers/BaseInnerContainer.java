/*
 * Subclasses supply init and updateVisibility; the other lifecycle hooks here do nothing. Position
 * and size start at zero until the host container sets them. destroy sets the destroyed flag and
 * resume clears it, so the flag reflects the latest of the two calls.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.web.MraidController;

/**
 * Base for the views that display ad content, tracking their position, size, viewable percentage
 * and whether they are destroyed.
 */
public abstract class BaseInnerContainer extends RelativeLayout {
    protected Point currentPosition = new Point(0, 0);
    protected Dimen size = new Dimen(0, 0);

    // View ability params
    protected int viewablePercentage;
    private boolean destroyed = false;

    public BaseInnerContainer(Context context) {
        super(context);
        init();
    }

    public BaseInnerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BaseInnerContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    /**
     * Called from each constructor, before subclass field initializers run, so it cannot rely on
     * subclass fields.
     */
    protected abstract void init();

    public void replay() {

    }

    public void release() {

    }

    public void resume() {
        // Clears the flag set by destroy, so a resumed container no longer reports destroyed.
        destroyed = false;
    }

    public void pause() {

    }

    public void setCurrentPosition(Point currentPosition) {
        // Only stores the position and sends no update, unlike setCurrentPositionWithUpdate.
        this.currentPosition = currentPosition;
    }

    public void setCurrentPositionWithUpdate(Point currentPosition) {
        this.currentPosition = currentPosition;
        // Unlike setCurrentPosition, this also sends the new position.
        updateVisibility(MraidController.CURRENT_POSITION);
    }

    public void setSize(Dimen size) {
        this.size = size;
    }

    // /////////////////////////////////////////////////////////////////////////
    // Visibility events
    // /////////////////////////////////////////////////////////////////////////
    public void setVisibleState(boolean isVisible) {
    }

    public abstract void updateVisibility(int... flags);

    public void setViewablePercentage(int viewablePercentage) {
        this.viewablePercentage = viewablePercentage;
    }

    protected final boolean isDestroyed() {
        return destroyed;
    }

    public void destroy() {
        destroyed = true;
    }
}
