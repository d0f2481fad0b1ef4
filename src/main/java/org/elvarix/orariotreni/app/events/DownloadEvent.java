package org.elvarix.orariotreni.app.events;

/**
 * A ticket PDF download started (true) or ended (false).
 */
public class DownloadEvent {
    public final boolean started;

    public DownloadEvent(boolean started) {
        this.started = started;
    }
}
