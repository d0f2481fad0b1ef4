package org.elvarix.orariotreni.app.pro.activities;

import org.elvarix.orariotreni.app.dialogs.DialogCallback;

/**
 * The master password asked before the reservation page: with it the page opens, logged in with
 * the ticket's account.
 */
class BrowserDialogListener implements DialogCallback {
    private final TicketFragment fragment;

    BrowserDialogListener(TicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeyEntered(String key) {
        fragment.password = key;
        fragment.openReservation();
    }

    @Override
    public void onCancel() {
        // without the password the account cannot be read: the page stays closed
    }
}
