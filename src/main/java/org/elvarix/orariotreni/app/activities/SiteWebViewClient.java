package org.elvarix.orariotreni.app.activities;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.elvarix.orariotreni.net.WebClient;
import org.json.JSONObject;

/**
 * Web view client of the purchase and reservation screens: every page the site opens goes through
 * WebClient.rewriteUrl, so with the server address setting the web view stays on that server.
 */
public class SiteWebViewClient extends WebViewClient {

    @Override
    @SuppressWarnings("deprecation")
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        String target = WebClient.rewriteUrl(url);
        if (!target.equals(url)) {
            view.loadUrl(target);
            return true;
        }
        return false;
    }

    /** The script that adds the screen's style sheet to the page (addStyle of the screen's scripts). */
    public static String styleScript(String css) {
        return "addStyle(" + JSONObject.quote(css) + ");";
    }
}
