package org.elvarix.orariotreni.app.activities;

/** WebTouchListener of the Trenitalia "msite" screen. */
class WebTouchListener2 extends WebTouchListener {

    WebTouchListener2(PurchasePrinolioMsite activity) {
        super(activity);
    }
}
