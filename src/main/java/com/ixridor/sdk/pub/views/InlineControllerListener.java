package com.ixridor.sdk.pub.views;

import android.view.View;

import com.ixridor.sdk.controllers.ControllerListener;

/**
 * Gives the controllers of an inline view the view itself.
 */
final class InlineControllerListener implements ControllerListener {
    private final AdInline view;

    InlineControllerListener(AdInline view) {
        this.view = view;
    }

    @Override
    public View getView() {
        return view;
    }
}
