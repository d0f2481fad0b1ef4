package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.LifecycleCallback;
import com.ixridor.sdk.controllers.LifecycleState;

/**
 * The shown banner is visible to its page only while the view is at the front.
 */
final class InlineLifecycleCallback implements LifecycleCallback {
    private final AdInline view;

    InlineLifecycleCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public void onStateChanged(LifecycleState state) {
        SingleInnerContainer shown = view.getSingleInnerContainer();
        if (shown != null) {
            shown.setVisibleState(state == LifecycleState.ON_RESUME);
        }
    }
}
