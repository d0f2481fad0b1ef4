/*
 * Ties VisibilityTrackers to a view and has them re-measure whenever the screen turns on or off,
 * the view is resumed or paused, its loaded flag changes, or its tree scrolls or lays out. A
 * static map records which controller owns each tracker, so a tracker belongs to one controller at
 * a time. A weak map lets of(view) find a view's controller without keeping it alive. Showing
 * means screen on, active and loaded together, all true at first; each tracker then measures the
 * view itself.
 */
package com.ixridor.sdk.controllers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Reports to the visibility trackers of a view while the screen is on, the view is resumed and its
 * content is loaded, again whenever the view scrolls or is laid out.
 */
public class ScreenController implements ViewTreeObserver.OnScrollChangedListener,
        ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Strong static map: a tracker stays here until unregister or until its controller is
     * released.
     */
    private static final Map<VisibilityTracker, ScreenController> trackers = new HashMap<>();
    private static final Map<View, WeakReference<ScreenController>> controllers = new WeakHashMap<>();
    private static BroadcastReceiver screenReceiver;
    /**
     * Static and true at first, since the receiver only hears later changes; shared by every
     * controller.
     */
    private static boolean screenOn = true;

    private final View view;
    private boolean observing;
    private boolean active = true;
    private boolean loaded = true;

    public ScreenController(View view) {
        this.view = view;
        controllers.put(view, new WeakReference<>(this));
    }

    /**
     * The controller made for a view, or null.
     */
    public static ScreenController of(View view) {
        WeakReference<ScreenController> controller = controllers.get(view);
        return controller != null ? controller.get() : null;
    }

    /**
     * Follows the screen going on and off (one receiver for the whole app) and the view's scrolls
     * and layouts.
     */
    public void start() {
        if (screenReceiver == null) {
            screenReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
                    // Iterates a copy of the weak map's values and checks each reference, since
                    // its controller may already be collected.
                    for (WeakReference<ScreenController> controller : new ArrayList<>(controllers.values())) {
                        if (controller.get() != null) {
                            controller.get().update();
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            view.getContext().getApplicationContext().registerReceiver(screenReceiver, filter);
        }
        if (!observing) {
            observing = true;
            view.getViewTreeObserver().addOnScrollChangedListener(this);
            view.getViewTreeObserver().addOnGlobalLayoutListener(this);
        }
    }

    public void resume() {
        active = true;
        update();
    }

    public void pause() {
        active = false;
        update();
    }

    public void setContainerLoaded(boolean loaded) {
        this.loaded = loaded;
        update();
    }

    public void register(VisibilityTracker tracker) {
        // Registering with another controller moves the tracker, as put replaces its owner; the
        // tracker gets a first reading at once.
        trackers.put(tracker, this);
        start();
        tracker.update(view, isShowing());
    }

    public static void unregister(VisibilityTracker tracker) {
        trackers.remove(tracker);
    }

    /**
     * Stops following the view and drops its trackers.
     */
    public void release() {
        // Removing listeners from a dead ViewTreeObserver throws, so removal is skipped then.
        if (observing && view.getViewTreeObserver().isAlive()) {
            view.getViewTreeObserver().removeOnScrollChangedListener(this);
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        observing = false;
        // Removes only the trackers this controller owns from the static map, leaving those of
        // other controllers.
        trackers.values().removeIf(controller -> controller == this);
        controllers.remove(view);
    }

    private boolean isShowing() {
        return screenOn && active && loaded;
    }

    private void update() {
        for (Map.Entry<VisibilityTracker, ScreenController> entry : new ArrayList<>(trackers.entrySet())) {
            if (entry.getValue() == this) {
                entry.getKey().update(view, isShowing());
            }
        }
    }

    @Override
    public void onScrollChanged() {
        update();
    }

    @Override
    public void onGlobalLayout() {
        update();
    }
}
