package org.elvarix.orariotreni.app.pro.services;

/**
 * How the ticket sync of one account ended.
 */
final class SyncResult {
    static final int SUCCESS = 0;
    /** The site refused the account's user name or password. */
    static final int LOGIN_FAILED = 1;
    /** The site could not be reached or answered what could not be read. */
    static final int ERROR = 2;

    private SyncResult() {
    }
}
