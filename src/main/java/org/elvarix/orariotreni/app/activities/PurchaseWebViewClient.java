package org.elvarix.orariotreni.app.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.elvarix.orariotreni.net.WebClient;

import app.common.util.helpers.Analytics;

/**
 * The Trenitalia pages in the purchase screen: while a page loads the form and Next wait (and the
 * menu shows the progress); a loaded page gets the screen's style and goes to onPageLoaded.
 */
class PurchaseWebViewClient extends SiteWebViewClient {

    private final PurchasePrinolio activity;

    PurchaseWebViewClient(PurchasePrinolio activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.purchasing = true;
        activity.supportInvalidateOptionsMenu();
        activity.urlText.setText(WebClient.originalUrl(url));
        activity.nextButton.setEnabled(false);
        Analytics.setEnabledRecursive(activity.pageContainer, false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.runScript(styleScript(activity.styleCss));
        activity.hideOverlay();
        activity.onPageLoaded(WebClient.originalUrl(url));
    }
}
