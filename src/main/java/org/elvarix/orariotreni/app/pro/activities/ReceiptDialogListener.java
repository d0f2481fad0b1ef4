package org.elvarix.orariotreni.app.pro.activities;

import org.elvarix.orariotreni.app.dialogs.DialogCallback;
import org.elvarix.orariotreni.app.pro.services.TicketsService;

/**
 * The master password asked before downloading the ticket's PDF: with it TicketsService logs in
 * with the ticket's account and downloads it.
 */
class ReceiptDialogListener implements DialogCallback {
    private final TicketFragment fragment;

    ReceiptDialogListener(TicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onKeyEntered(String key) {
        fragment.password = key;
        TicketsService.startDownload(fragment.getActivity(), fragment.ticket.id, key);
    }

    @Override
    public void onCancel() {
        // without the password the account cannot be read: nothing is downloaded
    }
}
