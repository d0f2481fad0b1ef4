package org.elvarix.orariotreni.app.pro.activities;

import android.graphics.Bitmap;
import android.webkit.WebView;

import org.elvarix.orariotreni.app.activities.SiteWebViewClient;
import org.elvarix.orariotreni.net.WebClient;

/**
 * The booking site's pages in the change reservation screen: the progress shows while one loads;
 * a loaded page gets the app's style; the answer to the login post goes on to the ticket (webid).
 */
class ReservationWebViewClient extends SiteWebViewClient {

    private final ReservationActivity activity;

    ReservationWebViewClient(ReservationActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.loading = true;
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.loading = false;
        activity.supportInvalidateOptionsMenu();
        if (url.contains("/msite/api/users/login")) {
            view.loadUrl(WebClient.rewriteUrl("https://www.prinolio.it/msite/#dettaglioViaggio/"
                    + activity.getIntent().getStringExtra("webid")));
            return;
        }
        activity.runScript(styleScript(activity.styleCss));
    }
}
