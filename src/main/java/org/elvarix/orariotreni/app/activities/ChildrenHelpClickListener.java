package org.elvarix.orariotreni.app.activities;

import android.view.View;

import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

/** The "?" beside the children of the Trenitalia form: which children need a ticket. */
class ChildrenHelpClickListener implements View.OnClickListener {

    private final PurchaseBaseActivity activity;

    ChildrenHelpClickListener(PurchaseBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Analytics.showMessage(activity, R.string.boys, R.string.help_children_prinolio, null);
    }
}
