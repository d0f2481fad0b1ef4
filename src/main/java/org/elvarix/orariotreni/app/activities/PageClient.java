package org.elvarix.orariotreni.app.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.elvarix.orariotreni.net.WebClient;

import app.common.util.helpers.Analytics;

/**
 * The FSE site's pages in the purchase screen: the form waits while a page loads; a loaded page
 * gets the app's style, its card data on the payment gateway and its messages shown.
 */
class PageClient extends SiteWebViewClient {

    private final PurchaseFSE activity;

    PageClient(PurchaseFSE activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loading = true;
        activity.supportInvalidateOptionsMenu();
        activity.urlText.setText(WebClient.originalUrl(url));
        activity.nextButton.setEnabled(false);
        Analytics.setEnabledRecursive(activity.pageContainer, false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.runScript(styleScript(activity.styleCss));
        // the answer to the login form the LoginTask posted
        if (activity.submitted) {
            PurchaseFSE.hideOverlay(activity);
        }
        PurchaseFSE.onPageLoaded(activity, WebClient.originalUrl(url));
        activity.runScript("readMessage();");
    }
}
