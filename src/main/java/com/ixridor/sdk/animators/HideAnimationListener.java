/*
 * Follows a hide animation on a BaseAnimator. The animator is flagged busy while it runs. At the
 * end the listener is told which view went, the animator takes that view out, and the previous
 * view is cleared.
 */
package com.ixridor.sdk.animators;

import android.view.View;
import android.view.animation.Animation;

/**
 * Finishes an animated hide the way hide(false) does at once.
 */
final class HideAnimationListener implements Animation.AnimationListener {
    private final BaseAnimator animator;

    HideAnimationListener(BaseAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animator.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animator.animating = false;
        // The shown view is read once, so the listener and onViewHidden get the same view, and the
        // listener hears of the hide first.
        View hidden = animator.getShown();
        if (animator.listener != null) {
            animator.listener.onHide(hidden);
        }
        animator.onViewHidden(hidden);
        animator.previousView = null;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // a hide animation does not repeat
    }
}
