package org.elvarix.orariotreni.app.billing;

import android.content.Context;

import java.util.List;

import app.common.util.helpers.Analytics;

/**
 * Restores a PRO purchase: when the store reports the PRO product (pro_standard, or the donation
 * pro_donation) as owned, the "inapp" licence is stored and put in force. Any other answer leaves
 * the licence as it is.
 */
public class BillingUpdateListener implements UpdateListener {
    private final Context context;

    public BillingUpdateListener(Context context) {
        this.context = context;
    }

    @Override
    public void onPurchasesUpdated(int result, List<String> ownedProducts) {
        if (result != BillingHelper.OK || "inapp".equals(Analytics.getLicense(context))) return;
        if (ownedProducts.contains("pro_standard") || ownedProducts.contains("pro_donation")) {
            Analytics.saveLicense(context, "inapp");
            Analytics.refreshProState(context.getApplicationContext());
        }
    }
}
