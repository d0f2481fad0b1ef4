package org.elvarix.orariotreni.app.activities;

import org.elvarix.orariotreni.app.db.PaymentMethods;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.db.PaymentMethod;

/**
 * The saved card chosen in the popup of ExpandClickListener (action: its place in the list, popup
 * tag: the way of payment) pays on the site and fills the gateway's form. With a master password
 * the card is read once the password is given (PurchaseSipax.onKeyEntered).
 */
class ViewListener implements DetailsMenuListener {

    private final PurchaseSipax activity;

    ViewListener(PurchaseSipax activity) {
        this.activity = activity;
    }

    @Override
    public void onMenuAction(ContextMenuPopup popup, int action) {
        activity.paymentMethod = PaymentMethods.loadMethods(activity, PaymentMethod.TYPE_CREDITCARD, null).get(action);
        activity.duplicateIndex = (Integer) popup.getTag();
        if (AppPreferences.getInstance(activity).getEncryptionKey().isEmpty()) {
            activity.checkDuplicate(activity.duplicateIndex);
        } else {
            new ConfirmDialog(activity, activity).show();
        }
    }
}
