package com.ixridor.sdk.animators;

import android.view.View;

/**
 * Gives the expanded view the focus once it is shown, so keys reach it.
 */
final class ExpandShowTask implements Runnable {
    private final ExpandAnimator animator;
    private final View view;

    ExpandShowTask(ExpandAnimator animator, View view) {
        this.animator = animator;
        this.view = view;
    }

    @Override
    public void run() {
        if (view.getParent() == animator) {
            view.requestFocus();
        }
    }
}
