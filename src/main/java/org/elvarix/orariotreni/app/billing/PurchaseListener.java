package org.elvarix.orariotreni.app.billing;

/**
 * Told how a purchase started with BillingHelper.launchPurchase ended.
 */
public interface PurchaseListener {

    /**
     * result is BillingHelper.OK with the product bought, else a response code of the store (1
     * canceled, 3 billing unavailable, 7 already owned ...) or of the helper (-1002 bad response,
     * -1003 verification failed) and a null product.
     */
    void onPurchaseFinished(int result, String productId);
}
