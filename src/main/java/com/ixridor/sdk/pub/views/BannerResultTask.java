package com.ixridor.sdk.pub.views;

import com.ixridor.sdk.containers.SingleInnerContainer;
import com.ixridor.sdk.network.entities.BannerResponse;

/**
 * Puts a served banner into a web container of the view, which parks it until it is shown.
 */
final class BannerResultTask implements Runnable {
    private final AdInline view;
    private final BannerResponse banner;
    private final String content;

    BannerResultTask(AdInline view, BannerResponse banner, String content) {
        this.view = view;
        this.banner = banner;
        this.content = content;
    }

    @Override
    public void run() {
        if (view.isDestroyedFlag()) {
            return;
        }
        SingleInnerContainer container = new SingleInnerContainer(view.getContext(), view.loaderListener, view);
        container.setMraidListener(view.mraidController);
        container.setWeakRefBaseContainer(view);
        container.setImpressionUrl(banner.getAdInfo().getImpressionUrl());
        container.loadUrl(content, true, false, true);
        view.applyCloseButton(container);
        // the served size is known now: a wrapped banner takes that size
        view.resetLayout();
        view.addInnerContainerView(container);
    }
}
