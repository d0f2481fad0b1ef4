package org.elvarix.orariotreni.app.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.util.helpers.Analytics;

/**
 * Brings what the page reader found (on the web view's thread) to the Sipax purchase screen.
 */
class SipaxUiHandler extends Handler {

    /** obj: the FaresData of a price page. */
    static final int FARES = 1;
    /** obj: the SummaryData of a summary page. */
    static final int SUMMARY = 2;
    /** obj: the new price text. */
    static final int PRICE = 3;
    /** obj: an error text of the site. */
    static final int MESSAGE = 4;

    private final PurchaseSipax activity;

    SipaxUiHandler(PurchaseSipax activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (activity.isFinishing()) {
            return;
        }
        switch (msg.what) {
            case FARES:
                activity.showFares((FaresData) msg.obj);
                break;
            case SUMMARY:
                activity.showSummary((SummaryData) msg.obj);
                break;
            case PRICE:
                activity.setPrice((String) msg.obj);
                break;
            case MESSAGE:
                Analytics.showMessage(activity, 0, (String) msg.obj, null);
                break;
        }
    }
}
