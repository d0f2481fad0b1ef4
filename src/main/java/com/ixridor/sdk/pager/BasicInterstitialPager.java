/*
 * ViewPager that, once AdInterstitial registers it as host, also forwards its touch events to the
 * controller while the controller is intercepting.
 */
package com.ixridor.sdk.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BasicInterstitialPager extends ViewPager implements InterstitialPagerHost
{
    private InterstitialController interstitialController;

    public BasicInterstitialPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent motionEvent) {
        // The controller's return value is ignored and the pager still handles every event itself,
        // so both see the same gesture while interception is on.
        if (this.interstitialController != null && this.interstitialController.isInterceptingTouch()) {
            this.interstitialController.dispatchTouch(motionEvent);
        }
        return super.onTouchEvent(motionEvent);
    }

    @Override
    public final void setInterstitialController(final InterstitialController interstitialController) {
        this.interstitialController = interstitialController;
    }
}
