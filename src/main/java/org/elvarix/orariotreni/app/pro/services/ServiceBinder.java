package org.elvarix.orariotreni.app.pro.services;

import android.os.Binder;

/**
 * What TicketsService hands to the screens that bind to it: the running service, to ask whether
 * it syncs or downloads a ticket.
 */
public class ServiceBinder extends Binder {
    private final TicketsService service;

    public ServiceBinder(TicketsService service) {
        this.service = service;
    }

    public TicketsService getService() {
        return service;
    }
}
