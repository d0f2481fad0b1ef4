package org.elvarix.orariotreni.app.activities;

/** HelpClickListener of the Trenitalia "msite" screen, which shares the help flag of the Trenitalia screen. */
class HelpClickListener2 extends HelpClickListener {

    HelpClickListener2(PurchasePrinolioMsite activity) {
        super(activity, "purchase_prinolio");
    }
}
