package org.elvarix.orariotreni.app.pro.activities;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import org.elvarix.orariotreni.app.pro.services.ServiceBinder;

/**
 * The ticket screen's binding to TicketsService: once bound, the screen can tell a running
 * download of its PDF and redraws its receipt button.
 */
class TicketServiceConnection implements ServiceConnection {
    private final TicketFragment fragment;

    TicketServiceConnection(TicketFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        fragment.ticketsService = ((ServiceBinder) service).getService();
        fragment.serviceBound = true;
        fragment.refreshTicket();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        fragment.ticketsService = null;
        fragment.serviceBound = false;
    }
}
