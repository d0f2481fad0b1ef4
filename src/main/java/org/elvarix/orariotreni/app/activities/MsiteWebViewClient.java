/*
 * Ties page events to the screen: while a page loads, the loading flag is set and the next button
 * and page container are disabled; when it finishes, the style is injected, the overlay hidden and
 * the screen given the page's address.
 */
package org.elvarix.orariotreni.app.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.elvarix.orariotreni.net.WebClient;

import app.common.util.helpers.Analytics;

/** PurchaseWebViewClient of the Trenitalia "msite" screen. */
class MsiteWebViewClient extends SiteWebViewClient {

    private final PurchasePrinolioMsite activity;

    MsiteWebViewClient(PurchasePrinolioMsite activity) {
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
        activity.runScript(styleScript(activity.cssStyle));
        activity.hideOverlay();
        activity.onPageLoaded(WebClient.originalUrl(url));
    }
}
