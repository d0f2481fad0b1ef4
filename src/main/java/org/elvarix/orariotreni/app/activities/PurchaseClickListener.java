package org.elvarix.orariotreni.app.activities;

import android.view.View;

/**
 * A payment button of the Sipax summary step (tag: the way of payment): pays on the site with no
 * saved card.
 */
class PurchaseClickListener implements View.OnClickListener {

    private final PurchaseSipax activity;

    PurchaseClickListener(PurchaseSipax activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.paymentMethod = null;
        activity.duplicateIndex = (Integer) v.getTag();
        activity.checkDuplicate(activity.duplicateIndex);
    }
}
