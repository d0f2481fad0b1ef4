package com.ixridor.sdk.animators;

import android.app.Activity;
import android.view.View;

/**
 * Ends the activity of an expand once the expanded view is hidden.
 */
final class ExpandHideTask implements Runnable {
    private final ExpandAnimator animator;
    private final View view;

    ExpandHideTask(ExpandAnimator animator, View view) {
        this.animator = animator;
        this.view = view;
    }

    @Override
    public void run() {
        if (view.getParent() == null && animator.getContext() instanceof Activity) {
            ((Activity) animator.getContext()).finish();
        }
    }
}
