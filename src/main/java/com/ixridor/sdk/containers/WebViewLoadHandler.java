package com.ixridor.sdk.containers;

/**
 * When a page has loaded, the container asks it for its content.
 */
final class WebViewLoadHandler implements AdWebView.LoadListener {
    private final SingleInnerContainer container;

    WebViewLoadHandler(SingleInnerContainer container) {
        this.container = container;
    }

    @Override
    public void onPageLoaded() {
        container.notifyContentLoaded();
    }
}
