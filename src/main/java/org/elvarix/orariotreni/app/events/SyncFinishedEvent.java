package org.elvarix.orariotreni.app.events;

/**
 * The ticket sync ended; errors names the accounts that failed, empty when none did.
 */
public class SyncFinishedEvent {
    public final String errors;

    public SyncFinishedEvent(String errors) {
        this.errors = errors;
    }
}
