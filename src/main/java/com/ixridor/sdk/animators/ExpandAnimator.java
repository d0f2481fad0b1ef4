/*
 * Animates expanded ads and posts a task for each view shown or hidden. onViewShown posts
 * ExpandShowTask before pruning older children, and onViewHidden posts ExpandHideTask before
 * removing all children. Because post queues the task, it runs later on the UI thread, after the
 * removal has been done.
 */
package com.ixridor.sdk.animators;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Animator for expanded ads. Posts a task whenever a view is shown or hidden.
 */
public class ExpandAnimator extends SimpleAdAnimator {

    public ExpandAnimator(Context context, AnimationType type, Dimen initialSize, AnimatorListener listener) {
        super(context, type, initialSize, listener);
    }

    @Override
    protected final void onViewShown(View view) {
        post(new ExpandShowTask(this, view));
        super.removeOtherViews(view);
    }

    @Override
    protected final void onViewHidden(View view) {
        post(new ExpandHideTask(this, view));
        super.removeAllViews();
    }

    @Override
    protected final void addWithAnimation(View view, ViewGroup.LayoutParams params) {
        super.addWithAnimation(view, params);
    }
}
