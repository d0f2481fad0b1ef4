/*
 * Builds the in, out, hide and reset animations for SLIDE and FADE types, each lasting 500 ms,
 * with in and out delayed 500 ms. Slide distances come from the expand height, and changing it
 * rebuilds the slide set. The base constructor calls initAnimations before expandSize is assigned,
 * so the first build uses a 0 by 0 size. The constructor then calls setExpandHeight, which
 * rebuilds with the real size. Types other than SLIDE and FADE get no animations here.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.TranslateAnimation;

import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * A base class for animators that show ads with slide or fade animations.
 */
public abstract class SimpleAdAnimator extends BaseAnimator {

    private Dimen expandSize;

    public SimpleAdAnimator(Context context, AnimationType type, Dimen initialSize, AnimatorListener listener) {
        super(context, type);

        super.listener = listener;
        setExpandHeight(initialSize);
    }

    @Override
    protected final void initAnimations() {
        // Null during the first call from the base constructor, or after setExpandHeight(null); a
        // zero size makes slides move by 0 pixels.
        if (expandSize == null) {
            expandSize = new Dimen(0, 0);
        }

        switch (animationType) {
        case SLIDE:
            // With a height of 50, the new view enters from y 50 to 0, the old one leaves from 0
            // to -50, and a hide drops the view from 0 to 50.
            inAnimation = new TranslateAnimation(0f, 0f, expandSize.height, 0f);
            inAnimation.setDuration(500);
            inAnimation.setStartOffset(500);
            inAnimation.setFillAfter(true);
            inAnimation.setAnimationListener(super.inAnimationListener);

            outAnimation = new TranslateAnimation(0f, 0f, 0f, -expandSize.height);
            outAnimation.setStartOffset(500);
            outAnimation.setFillAfter(true);
            outAnimation.setDuration(500);

            hideAnimation = new TranslateAnimation(0f, 0f, 0f, expandSize.height);
            hideAnimation.setDuration(500);
            hideAnimation.setAnimationListener(super.outAnimationListener);

            resetAnimation = new TranslateAnimation(0f, 0f, 0f, expandSize.height);
            resetAnimation.setDuration(500);
            break;
        case FADE:
            inAnimation = new AlphaAnimation(0.0f, 1.0f);
            inAnimation.setDuration(500);
            inAnimation.setStartOffset(500);
            inAnimation.setFillAfter(true);
            inAnimation.setAnimationListener(super.inAnimationListener);

            outAnimation = new AlphaAnimation(1.0f, 0.0f);
            outAnimation.setStartOffset(500);
            outAnimation.setFillAfter(true);
            outAnimation.setDuration(500);

            hideAnimation = new AlphaAnimation(1.0f, 0.0f);
            hideAnimation.setDuration(500);
            hideAnimation.setAnimationListener(super.outAnimationListener);

            resetAnimation = new AlphaAnimation(1.0f, 0.0f);
            resetAnimation.setDuration(500);
            break;
        }
    }

    public void setExpandHeight(Dimen value) {
        expandSize = value;

        // Only slides depend on the size, so a FADE animator keeps its existing animations.
        if (animationType == AnimationType.SLIDE) {
            initAnimations();
        }
    }
}
