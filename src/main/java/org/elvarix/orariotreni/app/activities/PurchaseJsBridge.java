package org.elvarix.orariotreni.app.activities;

import android.webkit.JavascriptInterface;

import org.elvarix.treni_lite.R;

/**
 * The bridge "orariotreni" of the Trenitalia pages: the scripts (scripts_prinolio) report that
 * the passenger form is being sent, so the screen covers the form until the next page.
 */
class PurchaseJsBridge {

    private final PurchasePrinolio activity;

    PurchaseJsBridge(PurchasePrinolio activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onSubmit() {
        activity.uiHandler.obtainMessage(UiHandler.SHOW_OVERLAY, R.string.sending_data, 0).sendToTarget();
    }
}
