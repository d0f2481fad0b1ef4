package org.elvarix.orariotreni.app.activities;

import android.webkit.JavascriptInterface;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * The page reader of the Sipax purchase screen, called by scripts_trenitalia (as "orariotreni"):
 * a price page becomes the fares step, a summary page the payment step, an error of the site is
 * shown; a new price is shown.
 */
class WebAppBridge {

    private final PurchaseSipax activity;

    WebAppBridge(PurchaseSipax activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onPage(String html) {
        Document page = Jsoup.parse(html);
        FaresData fares = FaresData.parse(page);
        SummaryData summary = fares == null ? SummaryData.parse(page) : null;
        if (fares != null) {
            activity.handler.obtainMessage(SipaxUiHandler.FARES, fares).sendToTarget();
        } else if (summary != null) {
            activity.handler.obtainMessage(SipaxUiHandler.SUMMARY, summary).sendToTarget();
        }
        // the site's error: no train, or what keeps the choices from being booked
        String error = page.select(".errore").text();
        if (!error.isEmpty()) {
            activity.handler.obtainMessage(SipaxUiHandler.MESSAGE, error).sendToTarget();
        }
    }

    /** The page worked out the price of the changed choices. */
    @JavascriptInterface
    public void setPrice(String price) {
        activity.handler.obtainMessage(SipaxUiHandler.PRICE, price).sendToTarget();
    }
}
