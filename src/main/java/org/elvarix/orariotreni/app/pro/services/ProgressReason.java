package org.elvarix.orariotreni.app.pro.services;

/**
 * The reasons TicketsService shows its progress notification for.
 */
final class ProgressReason {
    static final int SYNC = 1;
    static final int PDF_DOWNLOAD = 2;

    private ProgressReason() {
    }
}
