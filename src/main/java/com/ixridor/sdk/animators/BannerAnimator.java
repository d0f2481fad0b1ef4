/*
 * Shows banners with slide or fade animations, keeping only the current banner as a child: once a
 * new banner is shown, older children are removed, and hiding removes every child. The animator
 * itself stays in its parent for the next banner. getShown casts to BaseInnerContainer, so shown
 * views are expected to be of that type.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * A specialization of SimpleAdAnimator for showing banners.
 */
public class BannerAnimator extends SimpleAdAnimator {

    public BannerAnimator(Context context, AnimationType type, Dimen initialSize, AnimatorListener listener) {
        super(context, type, initialSize, listener);
    }

    @Override
    public BaseInnerContainer getShown() {
        // Throws ClassCastException if the current child is not a BaseInnerContainer.
        return (BaseInnerContainer) super.getShown();
    }

    @Override
    protected final void onViewShown(View view) {
        super.removeOtherViews(view);
    }

    @Override
    protected final void onViewHidden(View view) {
        // The animator stays in its parent for the next banner.
        super.removeAllViews();
    }
}
