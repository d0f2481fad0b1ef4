package org.elvarix.orariotreni.app.activities;

/** WebTouchListener of the Trenitalia "msite" screen. */
class MsiteWebTouchListener extends WebTouchListener {

    MsiteWebTouchListener(PurchasePrinolioMsite activity) {
        super(activity);
    }
}
