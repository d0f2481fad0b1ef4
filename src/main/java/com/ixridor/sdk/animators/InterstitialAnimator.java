/*
 * Shows interstitial ads, keeping only the current view as a child. Each animated show first posts
 * an InterstitialShowTask for the new view, then lets the base class add it and start the switch;
 * shows without animation post no task. Hiding removes every child.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * An animator for interstitial ads.
 */
public class InterstitialAnimator extends SimpleAdAnimator {

    public InterstitialAnimator(Context context, AnimationType type, Dimen initialSize, AnimatorListener listener) {
        super(context, type, initialSize, listener);

        super.listener = listener;
    }

    @Override
    protected final void addWithAnimation(View view, ViewGroup.LayoutParams params) {
        post(new InterstitialShowTask(this, view));
        super.addWithAnimation(view, params);
    }

    @Override
    protected final void onViewShown(View view) {
        super.removeOtherViews(view);
    }

    @Override
    protected final void onViewHidden(View view) {
        super.removeAllViews();
    }
}
