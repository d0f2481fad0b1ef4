package org.elvarix.orariotreni.app.activities;

import android.support.v7.view.menu.MenuBuilder;
import android.view.View;

import java.util.List;

import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.db.PaymentMethod;

/**
 * The expand button of a card payment of the Sipax summary step (tag: the way of payment): a
 * popup of the saved cards, one of which pays (ViewListener).
 */
class ExpandClickListener implements View.OnClickListener {

    private final PurchaseSipax activity;

    ExpandClickListener(PurchaseSipax activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        List<PaymentMethod> methods = PaymentMethods.loadMethods(activity, PaymentMethod.TYPE_CREDITCARD, null);
        MenuBuilder menu = new MenuBuilder(activity);
        for (int i = 0; i < methods.size(); i++) {
            menu.add(0, i, i, methods.get(i).toString());
        }
        ContextMenuPopup popup = new ContextMenuPopup(activity, menu, v);
        popup.setTag(v.getTag());
        popup.setMenuListener(activity.detailsListener);
        popup.show();
    }
}
