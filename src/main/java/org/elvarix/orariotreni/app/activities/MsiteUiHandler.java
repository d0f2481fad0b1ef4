package org.elvarix.orariotreni.app.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/** UiHandler of the Trenitalia "msite" screen: the overlay while the page sends a form. */
class MsiteUiHandler extends Handler {

    private final PurchasePrinolioMsite activity;

    MsiteUiHandler(PurchasePrinolioMsite activity) {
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
