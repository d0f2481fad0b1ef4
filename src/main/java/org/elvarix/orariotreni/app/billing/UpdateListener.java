package org.elvarix.orariotreni.app.billing;

import java.util.List;

/**
 * Told which in-app products the user owns, e.g. to restore a purchase at the app's start.
 */
public interface UpdateListener {

    /**
     * result is BillingHelper.OK with the products whose purchase passed verification (maybe none),
     * else the code of the failure and an empty list.
     */
    void onPurchasesUpdated(int result, List<String> ownedProducts);
}
