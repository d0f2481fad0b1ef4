package org.elvarix.orariotreni.app.pro.activities;

import android.content.DialogInterface;

import org.elvarix.orariotreni.app.pro.services.TicketsService;

/**
 * The confirmed deletion of the ticket's PDF: the PDF and the codes cut out of it go, and the
 * receipt button offers the PDF again.
 */
class DeleteReceiptListener implements DialogInterface.OnClickListener {
    private final TicketFragment fragment;

    DeleteReceiptListener(TicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        TicketsService.deleteTicketFiles(fragment.ticket.id);
        fragment.refreshTicket();
    }
}
