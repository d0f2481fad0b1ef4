/*
 * Lets page scripts ask for the sending overlay. The call comes off the main thread, so it posts
 * SHOW_OVERLAY, with the string id in arg1, to the screen's handler.
 */
package org.elvarix.orariotreni.app.activities;

import android.webkit.JavascriptInterface;

import org.elvarix.treni_lite.R;

/** PurchaseJsBridge of the Trenitalia "msite" screen. */
class MsiteJsBridge {

    private final PurchasePrinolioMsite activity;

    MsiteJsBridge(PurchasePrinolioMsite activity) {
        this.activity = activity;
    }

    @JavascriptInterface
    public void onSubmit() {
        activity.uiHandler.obtainMessage(UiHandler.SHOW_OVERLAY, R.string.sending_data, 0).sendToTarget();
    }
}
