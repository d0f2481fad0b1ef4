package org.elvarix.orariotreni.app.pro.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.elvarix.orariotreni.app.activities.SiteWebViewClient;

/**
 * Page events of the news reader: the progress item shows while a page loads; a loaded page gets
 * the reader's style (text and pictures fit the screen's width). Links followed in the page go
 * through the server address setting like the first page (SiteWebViewClient).
 */
class NewsWebViewClient extends SiteWebViewClient {

    private static final String STYLE = "body { max-width: 100%; margin: 8px; word-wrap: break-word; } img, table { max-width: 100%; height: auto; }";

    private final NewsReadActivity activity;

    NewsWebViewClient(NewsReadActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.isLoading = true;
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.injectStyle(STYLE);
        activity.isLoading = false;
        activity.supportInvalidateOptionsMenu();
    }
}
