package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.controllers.LifecycleState;
import com.ixridor.sdk.network.entities.ExpandType;
import com.ixridor.sdk.receivers.ExpandListener;
import com.ixridor.sdk.utils.ViewUtils;

/**
 * The expand commands meant for this view: while its ad is expanded the view is not at the front;
 * when the expand has finished it takes the container back from the store.
 */
final class InlineExpandCallback implements ExpandListener {
    private final AdInline view;

    InlineExpandCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public String getViewId() {
        return view.getUniqueId();
    }

    @Override
    public void onExpandStarted() {
        if (view.lifecycleController != null) {
            view.lifecycleController.setState(LifecycleState.ON_PAUSE);
        }
    }

    /**
     * A click reported by the expanded ad, whose address the view does not know.
     */
    @Override
    public void onClick() {
        if (view.adClickListener != null) {
            view.adClickListener.onAdClicked(null);
        }
    }

    @Override
    public void onExpandFinished(ExpandType type) {
        if (!view.isDestroyedFlag() && ViewUtils.isExpanding(view.getContext())) {
            view.onAdPartReady(type);
        }
    }
}
