/*
 * Receives MRAID commands as an MraidListener and forwards each to every registered listener that
 * implements the matching interface, in the order they were added. All setters add to one list, so
 * a single object can get several kinds of commands and nothing is replaced or removed. Open and
 * play-video commands first need isShown(); then the listeners are told and an activity is started
 * for the URL. Close, expand, resize, custom-close and orientation commands are forwarded whatever
 * the visibility.
 */
package com.ixridor.sdk.controllers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixridor.sdk.listeners.MraidListener;
import com.ixridor.sdk.network.logging.AdLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the MRAID commands of an ad's script to the listeners of the view that shows it: each
 * command goes to the listeners of its type. It opens the addresses itself, but only while the
 * view (a ControllerListener's or ViewStateListener's) is shown, so a hidden ad cannot open one.
 */
public class MraidController implements MraidListener {
    private final Context context;
    private final List<Object> listeners = new ArrayList<>();

    public MraidController(Context context) {
        this.context = context;
    }

    /**
     * Accepts any object; it hears only the commands whose listener interfaces it implements, and
     * adding it twice makes it hear each command twice.
     */
    public void addListener(Object listener) {
        listeners.add(listener);
    }

    public void setMraidCallback(MraidCallback callback) {
        addListener(callback);
    }

    public void setStateCallback(StateCallback callback) {
        addListener(callback);
    }

    public void setControllerListener(ControllerListener listener) {
        addListener(listener);
    }

    public void setMraidEventListener(MraidEventListener listener) {
        addListener(listener);
    }

    public void setMraidStateListener(MraidStateListener listener) {
        addListener(listener);
    }

    @Override
    public void onMraidOpen(String url) {
        if (isShown()) {
            for (Object l : listeners) {
                if (l instanceof MraidEventListener) {
                    ((MraidEventListener) l).onOpenRequested(url);
                }
            }
            startView(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        }
    }

    @Override
    public void onMraidPlayVideo(String url) {
        if (isShown()) {
            for (Object l : listeners) {
                if (l instanceof MraidViewableListener) {
                    ((MraidViewableListener) l).onPlayVideoRequested(url);
                }
            }
            startView(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(url), "video/*"));
        }
    }

    @Override
    public void onMraidClose() {
        for (Object l : listeners) {
            if (l instanceof MraidStateListener) {
                ((MraidStateListener) l).onCloseRequested();
            }
        }
    }

    @Override
    public void onMraidExpand(String url) {
        for (Object l : listeners) {
            if (l instanceof MraidCallback) {
                ((MraidCallback) l).onExpandRequested(url);
            }
        }
    }

    @Override
    public void onMraidResize(int width, int height) {
        // An object implementing both MraidCallback and MraidAdSizeListener hears the resize once,
        // through MraidCallback, because of the else.
        for (Object l : listeners) {
            if (l instanceof MraidCallback) {
                ((MraidCallback) l).onResizeRequested(width, height);
            } else if (l instanceof MraidAdSizeListener) {
                ((MraidAdSizeListener) l).onResizeRequested(width, height);
            }
        }
    }

    @Override
    public void onMraidUseCustomClose(boolean useCustomClose) {
        for (Object l : listeners) {
            if (l instanceof StateCallback) {
                ((StateCallback) l).onUseCustomClose(useCustomClose);
            }
        }
    }

    @Override
    public void onMraidOrientation(int orientation) {
        for (Object l : listeners) {
            if (l instanceof MraidPlacementListener) {
                ((MraidPlacementListener) l).onOrientationRequested(orientation);
            }
        }
    }

    /**
     * True as soon as a ControllerListener or ViewStateListener has a non-null view that
     * View.isShown accepts, meaning it and all its ancestors are visible and attached. With no
     * such listener it is false, and open and play-video requests are dropped.
     */
    private boolean isShown() {
        for (Object l : listeners) {
            View view = l instanceof ControllerListener ? ((ControllerListener) l).getView()
                    : l instanceof ViewStateListener ? ((ViewStateListener) l).getView() : null;
            if (view != null && view.isShown()) {
                return true;
            }
        }
        return false;
    }

    private void startView(Intent intent) {
        // Starting an activity from a context that is not an Activity, such as the application,
        // needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AdLog.error("Nothing opens " + intent.getData());
        }
    }
}
