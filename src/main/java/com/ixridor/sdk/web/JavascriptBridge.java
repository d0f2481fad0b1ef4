package com.ixridor.sdk.web;

import android.webkit.JavascriptInterface;

import com.ixridor.sdk.containers.AdWebView;

/**
 * The page's way back to the SDK, registered as AdformNativeJs.
 */
public class JavascriptBridge {
    public AdWebView webView;
    private BridgeHost host;
    private EventController events;

    public JavascriptBridge(BridgeHost host, EventController events) {
        this.host = host;
        this.events = events;
    }

    /**
     * Called by the page with its HTML once it has loaded (on a script thread).
     */
    @JavascriptInterface
    public void contentLoaded(final String html) {
        BridgeHost current = host;
        if (current != null) {
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (events != null) {
                        events.contentLoaded(html);
                    }
                }
            });
        }
    }

    public void release() {
        if (webView != null) {
            webView.removeJavascriptInterface("AdformNativeJs");
        }
        webView = null;
        host = null;
        events = null;
    }
}
