package org.elvarix.orariotreni.net;

import java.io.IOException;

/**
 * A request that could not be completed: no connection, a timeout or a broken reply. An answer
 * with an error status is no NetworkException: its status tells the caller what went wrong.
 */
public class NetworkException extends IOException {

    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
