package org.elvarix.orariotreni.app.events;

/**
 * Posted on App.getBus(); it carries no data.
 */
public class SyncStartedEvent {
}
