package org.elvarix.orariotreni.app.activities;

import android.webkit.JavascriptInterface;

/**
 * What scripts_trenord calls in the Trenord pages (as "orariotreni").
 */
class TrenordJsInterface {

    private final PurchaseTrenord activity;

    TrenordJsInterface(PurchaseTrenord activity) {
        this.activity = activity;
    }

    /** The page shows an error of the site. */
    @JavascriptInterface
    public void showMessage(String message) {
        activity.handler.obtainMessage(TrenordHandler.MESSAGE, message).sendToTarget();
    }
}
