package org.elvarix.orariotreni.app.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.elvarix.orariotreni.net.WebClient;

/**
 * Web view client of the ticket sites: a link or redirect to another address goes through the
 * server address setting (WebClient.rewriteUrl), like every request of the app.
 */
public class SiteWebViewClient extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String target = WebClient.rewriteUrl(url);
        if (target.equals(url)) {
            return false;
        }
        view.loadUrl(target);
        return true;
    }
}
