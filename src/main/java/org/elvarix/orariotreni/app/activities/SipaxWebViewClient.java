package org.elvarix.orariotreni.app.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.elvarix.orariotreni.net.WebClient;

/**
 * The Trenitalia site's pages behind the Sipax purchase screen: each loaded page gets the app's
 * style and is handed to the page reader (WebAppBridge); the payment gateways get the card data.
 */
class SipaxWebViewClient extends SiteWebViewClient {

    private final PurchaseSipax activity;

    SipaxWebViewClient(PurchaseSipax activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loading = true;
        activity.supportInvalidateOptionsMenu();
        activity.urlText.setText(WebClient.originalUrl(url));
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loading = false;
        activity.supportInvalidateOptionsMenu();
        activity.runScript(styleScript(activity.trenitaliaStyle));
        activity.runScript("readPage();");
        activity.fillPaymentForm(WebClient.originalUrl(url));
    }
}
