/*
 * Dims the screen with a full-size black overlay at 0.44 opacity instead of showing caller views:
 * showOverlay fades the overlay in and hide removes it. The shown flag tracks the overlay and
 * replaces the child-count test used by the base isShown. The fade-in waits 500 ms, then runs 0 to
 * 0.44 over 500 ms; the hide fade runs 0.44 to 0 over 500 ms. resizeToScreen sizes the animator to
 * the screen with RelativeLayout parameters, so its parent is expected to be a RelativeLayout.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.logging.AdLog;
import com.ixridor.sdk.utils.ViewUtils;

/**
 * Fades a semi-transparent black overlay in and out.
 */
public class FadeAnimator extends BaseAnimator {

    private boolean shown = false;

    private View overlay;

    private final FrameLayout.LayoutParams overlayParams;

    public FadeAnimator(Context context) {
        super(context, AnimationType.FADE);

        // Unlike the base class, the first child is animated too, so the overlay fades in even
        // when it is the only view.
        super.setAnimateFirstView(true);
        overlay = new View(context);
        overlay.setBackgroundColor(Color.BLACK);
        overlay.setVisibility(View.VISIBLE);
        overlayParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean isShown() {
        return shown;
    }

    public final void resizeToScreen() {
        if (isShown()) {
            // Reapplies the dim level directly on the overlay while it is shown.
            overlay.setAlpha(0.44f);
        }

        Dimen dimen = ViewUtils.getScreenSize(getContext());
        setLayoutParams(new RelativeLayout.LayoutParams(dimen.width, dimen.height));
        requestLayout();
    }

    @Override
    protected final void initAnimations() {
        // Fill-before keeps alpha at 0 during the 500 ms offset, and fill-after holds 0.44 once
        // the fade ends.
        inAnimation = new AlphaAnimation(0, 0.44f);
        inAnimation.setDuration(500);
        inAnimation.setStartOffset(500);
        inAnimation.setFillBefore(true);
        inAnimation.setFillAfter(true);
        inAnimation.setAnimationListener(super.inAnimationListener);

        outAnimation = new AlphaAnimation(0, 0.44f);
        outAnimation.setStartOffset(500);
        outAnimation.setFillBefore(true);
        outAnimation.setFillAfter(true);
        outAnimation.setDuration(500);

        // Only the hide animation carries the out listener, so only a hide, not a swap, reports
        // completion through it.
        hideAnimation = new AlphaAnimation(0.44f, 0f);
        hideAnimation.setDuration(500);
        hideAnimation.setAnimationListener(super.outAnimationListener);

        resetAnimation = new AlphaAnimation(0.44f, 0f);
        resetAnimation.setDuration(500);
    }

    @Override
    protected final void onViewShown(View view) {
        super.removeOtherViews(view);
    }

    @Override
    protected final void onViewHidden(View view) {
        super.removeAllViews();
    }

    /**
     * Shows the overlay view with animation. The argument is not used.
     */
    public final void showOverlay(boolean animate) {
        // The argument is ignored; the overlay is always added through the animated path.
        addWithAnimation(overlay, overlayParams);
        shown = true;
    }

    /**
     * Only logs an error, use {@link #showOverlay(boolean)} instead.
     */
    @Override
    public final void show(View view, ViewGroup.LayoutParams params, boolean animate) {
        AdLog.error("Method not avaibale. Use showOverlay(boolean) instead!");
    }

    @Override
    public final void hide(boolean animate) {
        // The flag is cleared even when there was no child to hide.
        super.hide(animate);
        shown = false;
    }

    @Override
    protected final void animateOutCurrent() {
        // View alpha multiplies with animation alpha, so resetting it to 1 lets the 0.44 to 0 fade
        // start at 0.44 on screen rather than about 0.19.
        overlay.setAlpha(1.0f);
        super.animateOutCurrent();
    }

    @Override
    protected final void addWithoutAnimation(View view, ViewGroup.LayoutParams params) {
        // No fill-after animation runs on this path, so the dim level is set on the view directly.
        overlay.setAlpha(0.44f);
        super.addWithoutAnimation(view, params);
    }
}
