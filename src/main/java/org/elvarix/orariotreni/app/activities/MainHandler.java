package org.elvarix.orariotreni.app.activities;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.common.util.helpers.Analytics;

/**
 * Brings what the FSE pages' scripts report (on the web view's thread) to the screen.
 */
class MainHandler extends Handler {

    /** A message of the site (obj: its text) to show. */
    static final int MESSAGE = 1;

    private final PurchaseFSE activity;

    MainHandler(PurchaseFSE activity) {
        super(Looper.getMainLooper());
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == MESSAGE && !activity.isFinishing()) {
            Analytics.showMessage(activity, 0, (String) msg.obj, null);
        }
    }
}
