package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ViewAnimator;

import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.logging.AdLog;

/**
 * A base class for all animators. Animator swaps views. When changing a view it will apply specified animation on that view.
 * Listener will be notified when new view gets added and when current view is hidden without animation.
 */
public abstract class BaseAnimator extends ViewAnimator {

    protected View previousView;

    protected AnimationType animationType = AnimationType.SLIDE;

    boolean animating = false;

    protected Animation.AnimationListener inAnimationListener = new ShowAnimationListener(this);

    protected Animation.AnimationListener outAnimationListener = new HideAnimationListener(this);

    protected AnimatorListener listener;

    protected Animation outAnimation;

    protected Animation inAnimation;

    protected Animation hideAnimation;

    protected Animation resetAnimation;

    /**
     * Creates a new animator for specified type of animations. If animation type is not specified it will assume slide animation
     * by default.
     * 
     * @param type of views animation
     */
    public BaseAnimator(Context context, AnimationType type) {
        super(context);

        if (type != null) {
            animationType = type;
        }

        // The first view added appears without an in-animation unless a subclass turns this back
        // on.
        setAnimateFirstView(false);
        initAnimations();
    }

    /**
     * Shows new view in an animator with corresponding animation.
     * 
     * @param view to show in animator
     * @param params to apply to a view
     * @param animate whether to animate or not
     */
    public void show(final View view, final ViewGroup.LayoutParams params, final boolean animate) {
        boolean animateLocal = animate;
        // NO_ANIMATION overrides the caller's animate flag in both show and hide.
        if (animationType == AnimationType.NO_ANIMATION) {
            animateLocal = false;
        }

        // Null input and views that already have a parent are only logged; nothing is added.
        if (view == null || params == null) {
            AdLog.warn("Tried to show an empty view or with empty layout parameters.");
        } else if (view.getParent() != null) {
            AdLog.warn("View that was scheduled for animation already has a parent.");
        }

        else if (animateLocal) {
            addWithAnimation(view, params);
        } else {
            addWithoutAnimation(view, params);
        }
    }

    /**
     * Hides any view current being displayed.
     * 
     * @param animate whether to animate or not
     */
    public void hide(boolean animate) {
        boolean animateLocal = animate;

        if (animationType == AnimationType.NO_ANIMATION) {
            animateLocal = false;
        }

        // Nothing is shown, so there is nothing to hide and no listener call.
        if (getChildCount() == 0) {
            return;
        }

        if (animateLocal) {
            animateOutCurrent();
        } else {
            // Without animation the listener and onViewHidden run immediately; the animated path
            // relies on the hide animation's listener instead.
            if (listener != null) {
                listener.onHide(getCurrentView());
            }
            onViewHidden(getCurrentView());

            previousView = null;
        }
    }

    protected void addWithAnimation(View view, ViewGroup.LayoutParams params) {
        // Captured before adding, so the listener gets the view being replaced, or null on first
        // show.
        previousView = getCurrentView();

        if (listener != null) {
            listener.onShow(view, previousView);
        }

        addView(view, 0, params);
        setInAnimation(inAnimation);
        setOutAnimation(outAnimation);
        showNext();
    }

    protected void addWithoutAnimation(View view, ViewGroup.LayoutParams params) {
        previousView = getCurrentView();

        if (listener != null) {
            listener.onShow(view, previousView);
        }

        // Animations are cleared first so the insert is not animated with the previous setup.
        setInAnimation(null);
        setOutAnimation(null);
        addView(view, 0, params);
        onViewShown(view);
    }

    protected void animateOutCurrent() {
        // The same hide animation is used for both directions so whichever child showNext moves
        // animates out the same way.
        setInAnimation(hideAnimation);
        setOutAnimation(hideAnimation);
        showNext();
    }

    /**
     * Returns a value which indicates whether any view is currently displayed.
     */
    @Override
    public boolean isShown() {
        return getChildCount() > 0;
    }

    /**
     * Returns a view which is currently being displayed or null if no view is displayed at the moment being.
     */
    public View getShown() {
        return getChildCount() == 0 ? null : getChildAt(0);
    }

    public final boolean isAnimating() {
        return animating;
    }

    public void setAnimationType(final AnimationType animationType) {
        this.animationType = animationType;
        initAnimations();
    }

    public AnimationType getAnimationType() {
        return animationType;
    }

    /**
     * Initializes specific animations. Implemented by subclasses that may have different animations.
     */
    protected abstract void initAnimations();

    /**
     * Called when a new view is being shown in animator.
     * 
     * @param view that is being shown
     */
    protected abstract void onViewShown(View view);

    /**
     * Called when a new view is being hidden in animator.
     * 
     * @param view that is being hidden
     */
    protected abstract void onViewHidden(View view);

    /**
     * Removes all views but shown.
     * 
     * @param shown view that will remain
     */
    protected final void removeOtherViews(View shown) {
        // Backwards, so removing a child does not shift the ones still to check.
        for (int index = getChildCount() - 1; index >= 0; --index) {
            if (getChildAt(index) != shown) {
                removeViewAt(index);
            }
        }
    }
}
