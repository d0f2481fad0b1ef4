package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;

import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.utils.ViewUtils;

/**
 * A specialization of SimpleAdAnimator for showing banners.
 */
public class BannerAnimator extends SimpleAdAnimator {

    public BannerAnimator(Context context, AnimationType type, Dimen initialSize, AnimatorListener listener) {
        super(context, type, initialSize, listener);
    }

    @Override
    public BaseInnerContainer getShown() {
        return (BaseInnerContainer) super.getShown();
    }

    @Override
    protected final void onViewShown(View view) {
        // Only the newly shown banner stays as a child.
        super.removeOtherViews(view);
    }

    @Override
    protected final void onViewHidden(View view) {
        // Hiding a banner takes the whole animator out of its parent rather than just the child
        // view.
        ViewUtils.removeFromParent(this);
    }
}
