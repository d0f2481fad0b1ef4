package org.elvarix.orariotreni.app.activities;

import android.webkit.JavascriptInterface;

/**
 * The bridge "orariotreni" of Italo's pages: the scripts (scripts_italo) report the fare the user
 * picked. It runs on the web view's thread, so the screen hears it through its handler.
 */
class ItaloJsInterface {

    private final PurchaseItalo activity;

    ItaloJsInterface(PurchaseItalo activity) {
        this.activity = activity;
    }

    /** id: the id of the fare's radio button, which Next clicks before selling the fare. */
    @JavascriptInterface
    public void onFareSelected(String id) {
        activity.handler.obtainMessage(UiHandler.FARE_SELECTED, id).sendToTarget();
    }
}
