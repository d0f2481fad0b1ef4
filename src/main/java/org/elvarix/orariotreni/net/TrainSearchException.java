package org.elvarix.orariotreni.net;

/**
 * The train-status service answered without a train: 404 no run of that number (on that route),
 * 1001 the operator's system could not be reached, 1002 it is under maintenance, 1003 another
 * error.
 */
public class TrainSearchException extends Exception {

    private final int errorCode;

    public TrainSearchException(int errorCode) {
        super("Train search error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
