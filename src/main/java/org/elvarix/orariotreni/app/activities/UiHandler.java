package org.elvarix.orariotreni.app.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Carries to the main thread what the script bridges of the Italo and Trenitalia screens hear on
 * the web view's thread.
 */
class UiHandler extends Handler {

    /** Italo: obj is the id of the picked fare's radio button; Next gets it and is enabled. */
    static final int FARE_SELECTED = 1;
    /** Trenitalia: the page sends a form; arg1 is the overlay's text, which stays until the next page. */
    static final int SHOW_OVERLAY = 2;

    private final PurchaseBaseActivity activity;

    UiHandler(PurchaseBaseActivity activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == FARE_SELECTED) {
            PurchaseItalo italo = (PurchaseItalo) activity;
            italo.nextButton.setTag(msg.obj);
            italo.nextButton.setEnabled(true);
        } else if (msg.what == SHOW_OVERLAY) {
            ((PurchasePrinolio) activity).showOverlay(msg.arg1);
        }
    }
}
