package org.elvarix.orariotreni.app.activities;

/** HelpClickListener of the Trenitalia "msite" screen, which shares the help flag of the Trenitalia screen. */
class MsiteHelpClickListener extends HelpClickListener {

    MsiteHelpClickListener(PurchasePrinolioMsite activity) {
        super(activity, "purchase_prinolio");
    }
}
