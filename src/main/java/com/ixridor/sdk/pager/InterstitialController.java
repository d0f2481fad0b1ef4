package com.ixridor.sdk.pager;

import android.view.MotionEvent;

/**
 * Takes the touches of an interstitial pager while it intercepts them.
 */
public interface InterstitialController {
    /**
     * True when the controller has stopped intercepting with this touch.
     */
    boolean dispatchTouch(MotionEvent event);

    boolean isInterceptingTouch();
}
