/*
 * Pushes each new position of the inline view to the banner now shown, through the setter that
 * also triggers its update; with no banner shown, the change is dropped.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.controllers.ParamsCallback;
import com.ixridor.sdk.entities.Point;

/**
 * Tells the shown banner where the view now is.
 */
final class InlineParamsCallback implements ParamsCallback {
    private final AdInline view;

    InlineParamsCallback(AdInline view) {
        this.view = view;
    }

    @Override
    public void onPositionChanged(Point position) {
        SingleInnerContainer shown = view.getSingleInnerContainer();
        if (shown != null) {
            shown.setCurrentPositionWithUpdate(position);
        }
    }
}
