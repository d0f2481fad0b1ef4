package com.ixridor.sdk.containers;

import android.content.Context;

import com.ixridor.sdk.controllers.ConfigurationListener;

/**
 * After a configuration change a full-screen container measures the screen again and lays out
 * its inner container for it.
 */
final class ActivityConfigListener implements ConfigurationListener {
    private final ActivityContainer container;

    ActivityConfigListener(ActivityContainer container) {
        this.container = container;
    }

    @Override
    public Context getContext() {
        return container.getContext();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onConfigurationChanged() {
        if (container.innerContainer.getParent() != null) {
            container.setupInnerContainer(container.innerContainer);
        }
    }
}
