package org.elvarix.orariotreni.app.activities;

/** ChildrenHelpClickListener of the Trenitalia "msite" screen. */
class ChildrenHelpClickListener2 extends ChildrenHelpClickListener {

    ChildrenHelpClickListener2(PurchasePrinolioMsite activity) {
        super(activity);
    }
}
