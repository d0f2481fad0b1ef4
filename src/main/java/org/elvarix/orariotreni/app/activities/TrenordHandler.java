package org.elvarix.orariotreni.app.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.util.helpers.Analytics;

/**
 * Brings what the Trenord pages' scripts report (on the web view's thread) to the screen: the
 * site's message is shown once after each Next.
 */
class TrenordHandler extends Handler {

    /** A message of the site (obj: its text) to show. */
    static final int MESSAGE = 1;

    private final PurchaseTrenord activity;

    TrenordHandler(PurchaseTrenord activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE && !activity.isFinishing()
                && !activity.dialogShown && PurchaseTrenord.setDialogShown(activity, true)) {
            Analytics.showMessage(activity, 0, (String) msg.obj, null);
        }
    }
}
