package com.ixridor.sdk.animators;

import android.view.animation.Animation;

/**
 * Marks the animator busy while a view comes in, and finishes the show when it is in place.
 */
final class ShowAnimationListener implements Animation.AnimationListener {
    private final BaseAnimator animator;

    ShowAnimationListener(BaseAnimator animator) {
        this.animator = animator;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        animator.animating = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        animator.animating = false;
        if (animator.getShown() != null) {
            animator.onViewShown(animator.getShown());
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
        // a show animation does not repeat
    }
}
