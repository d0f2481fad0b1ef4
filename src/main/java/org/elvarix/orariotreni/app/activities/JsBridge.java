package org.elvarix.orariotreni.app.activities;

import android.webkit.JavascriptInterface;

/**
 * What scripts_fse calls in the FSE pages (as "orariotreni").
 */
class JsBridge {

    private final PurchaseFSE activity;

    JsBridge(PurchaseFSE activity) {
        this.activity = activity;
    }

    /** The page shows an error of the site. */
    @JavascriptInterface
    public void showMessage(String message) {
        activity.handler.obtainMessage(MainHandler.MESSAGE, message).sendToTarget();
    }
}
