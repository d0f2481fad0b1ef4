/*
 * Listens for global layouts of one view. On each, it compares the view's window position less the
 * offset, and its size, with the last ones reported, and calls the position or size callback only
 * when they differ. The first refresh reports both, as nothing is recorded yet. start and stop add
 * and remove the layout listener at most once; destroy also drops the callbacks.
 */
package com.ixridor.sdk.controllers;

import android.view.View;
import android.view.ViewTreeObserver;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Follows where an ad view sits in its window (less the offset, e.g. the status bar) and how large
 * it is, and tells the callbacks of each change.
 */
public class SizeController implements ViewTreeObserver.OnGlobalLayoutListener {
    private final View view;
    private ParamsCallback paramsCallback;
    private SizeCallback sizeCallback;
    /**
     * Subtracted from the window position: e.g. location (0, 120) with offset (0, 60) gives
     * position (0, 60).
     */
    private Dimen offset = new Dimen(0, 0);
    private Point position;
    private Dimen size;
    private boolean started;

    public SizeController(View view) {
        this.view = view;
    }

    public void setParamsCallback(ParamsCallback paramsCallback) {
        this.paramsCallback = paramsCallback;
    }

    public void setSizeCallback(SizeCallback sizeCallback) {
        this.sizeCallback = sizeCallback;
    }

    public void setOffset(Dimen offset) {
        this.offset = offset;
    }

    public void start() {
        if (!started) {
            started = true;
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void stop() {
        if (started && view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        started = false;
    }

    public void destroy() {
        stop();
        paramsCallback = null;
        sizeCallback = null;
    }

    public void refresh() {
        Point current = getCurrentPosition();
        if (!current.equals(position)) {
            position = current;
            if (paramsCallback != null) {
                paramsCallback.onPositionChanged(current);
            }
        }
        Dimen currentSize = new Dimen(view.getWidth(), view.getHeight());
        if (!currentSize.equals(size)) {
            size = currentSize;
            if (sizeCallback != null) {
                sizeCallback.onSizeChanged(currentSize);
            }
        }
    }

    public Point getCurrentPosition() {
        int[] xy = new int[2];
        view.getLocationInWindow(xy);
        return new Point(xy[0] - offset.width, xy[1] - offset.height);
    }

    /**
     * A banner slides in only where it can be seen.
     */
    public boolean canAnimate() {
        // Needs a started controller, a shown view and a height over 0, so a collapsed banner is
        // not animated.
        return started && view.isShown() && view.getHeight() > 0;
    }

    @Override
    public void onGlobalLayout() {
        refresh();
    }
}
