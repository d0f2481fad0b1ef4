package org.elvarix.orariotreni.app.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.elvarix.orariotreni.net.WebClient;

/**
 * The pages of the subscription reservation screen: the progress shows while one loads, its
 * address above it.
 */
class PageWebViewClient extends SiteWebViewClient {

    private final SubscriptionReservationActivity activity;

    PageWebViewClient(SubscriptionReservationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loading = true;
        activity.supportInvalidateOptionsMenu();
        activity.urlView.setText(WebClient.originalUrl(url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loading = false;
        activity.supportInvalidateOptionsMenu();
    }
}
