package org.elvarix.orariotreni.app.activities;

import android.view.View;
import android.view.ViewGroup;

/**
 * The close button of a purchase screen's help banner (Analytics.createHelpBanner): the banner
 * goes, and the screen does not show it again.
 */
class HelpClickListener implements View.OnClickListener {

    private final PurchaseBaseActivity activity;
    /** The help flag of the screen (AppPreferences.shouldShowHelp). */
    private final String page;

    HelpClickListener(PurchaseItalo activity) {
        this(activity, "purchase_italo");
    }

    HelpClickListener(PurchasePrinolio activity) {
        this(activity, "purchase_prinolio");
    }

    protected HelpClickListener(PurchaseBaseActivity activity, String page) {
        this.activity = activity;
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        View banner = (View) v.getParent();
        ((ViewGroup) banner.getParent()).removeView(banner);
        activity.settings.putBoolean(page, false);
    }
}
