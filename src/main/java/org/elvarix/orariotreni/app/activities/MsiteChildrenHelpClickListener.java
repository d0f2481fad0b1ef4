package org.elvarix.orariotreni.app.activities;

/** ChildrenHelpClickListener of the Trenitalia "msite" screen. */
class MsiteChildrenHelpClickListener extends ChildrenHelpClickListener {

    MsiteChildrenHelpClickListener(PurchasePrinolioMsite activity) {
        super(activity);
    }
}
