package org.elvarix.orariotreni.app.activities;

import android.webkit.JavascriptInterface;

import app.common.util.helpers.Analytics;

/**
 * What page scripts call in the subscription reservation screen (as "orariotreni").
 */
class OrariotreniJsInterface {

    private final SubscriptionReservationActivity activity;

    OrariotreniJsInterface(SubscriptionReservationActivity activity) {
        this.activity = activity;
    }

    /** The page shows an error of the site. */
    @JavascriptInterface
    public void showMessage(final String message) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!activity.isFinishing()) {
                    Analytics.showMessage(activity, 0, message, null);
                }
            }
        });
    }
}
