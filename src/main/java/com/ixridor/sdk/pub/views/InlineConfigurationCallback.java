package com.ixridor.sdk.pub.views;

import android.content.Context;

import com.ixridor.sdk.controllers.ConfigurationCallback;

/**
 * After a configuration change the view measures the screen again and lays itself out anew.
 */
final class InlineConfigurationCallback implements ConfigurationCallback {
    private final AdInline view;

    InlineConfigurationCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public Context getContext() {
        return view.getContext();
    }

    @Override
    public void onConfigurationChanged() {
        view.reset();
        view.resetLayout();
    }
}
