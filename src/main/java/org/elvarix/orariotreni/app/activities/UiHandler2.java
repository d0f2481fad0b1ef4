package org.elvarix.orariotreni.app.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** UiHandler of the Trenitalia "msite" screen: the overlay while the page sends a form. */
class UiHandler2 extends Handler {

    private final PurchasePrinolioMsite activity;

    UiHandler2(PurchasePrinolioMsite activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == UiHandler.SHOW_OVERLAY) {
            activity.showOverlay(msg.arg1);
        }
    }
}
