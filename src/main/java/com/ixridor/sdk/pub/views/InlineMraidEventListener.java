/*
 * Forwards a banner's click-through URL to the view's optional click listener, while clicks inside
 * an expanded ad reach it with a null URL.
 */
package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.controllers.MraidEventListener;

/**
 * Tells the view's click listener of a click-through.
 */
final class InlineMraidEventListener implements MraidEventListener {
    private final AdInline view;

    InlineMraidEventListener(AdInline view) {
        this.view = view;
    }

    @Override
    public void onOpenRequested(String url) {
        if (view.adClickListener != null) {
            view.adClickListener.onAdClicked(url);
        }
    }
}
