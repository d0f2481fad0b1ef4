/*
 * ViewPager that lets the interstitial controller decide when to intercept touches. With no
 * controller set, or while the controller is not intercepting, the normal ViewPager rule applies.
 */
package com.ixridor.sdk.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class WebviewInterstitialPager extends ViewPager implements InterstitialPagerHost
{
    private InterstitialController interstitialController;

    public WebviewInterstitialPager(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent motionEvent) {
        if (this.interstitialController == null) {
            return super.onInterceptTouchEvent(motionEvent);
        }
        // While intercepting, the event also reaches the controller's detector, and returning true
        // here takes the gesture away from the child views.
        return (this.interstitialController.isInterceptingTouch() ? this.interstitialController.dispatchTouch(motionEvent) : super.onInterceptTouchEvent(motionEvent));
    }

    @Override
    public final void setInterstitialController(final InterstitialController interstitialController) {
        this.interstitialController = interstitialController;
    }
}
