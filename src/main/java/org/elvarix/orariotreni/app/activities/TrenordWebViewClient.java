package org.elvarix.orariotreni.app.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.elvarix.orariotreni.net.WebClient;

import app.common.util.helpers.Analytics;

/**
 * The Trenord site's pages in the purchase screen: the form waits while a page loads; a loaded
 * page gets the app's style; the login page gets the account once (a second login page means the
 * site refused it, and its message says why); the payment pages get the saved data.
 */
class TrenordWebViewClient extends SiteWebViewClient {

    private final PurchaseTrenord activity;

    TrenordWebViewClient(PurchaseTrenord activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.searching = true;
        activity.supportInvalidateOptionsMenu();
        activity.urlText.setText(WebClient.originalUrl(url));
        activity.nextButton.setEnabled(false);
        Analytics.setEnabledRecursive(activity.pageContainer, false);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        PurchaseTrenord.onPageLoaded(activity, WebClient.originalUrl(url));
        activity.runScript(styleScript(activity.style));
        if (url.contains("/login") && !activity.loginSubmitted && PurchaseTrenord.setLoginSubmitted(activity, true)) {
            PurchaseTrenord.submitLogin(activity);
        } else {
            PurchaseTrenord.hideOverlay(activity);
        }
        activity.runScript("readMessage();");
    }
}
