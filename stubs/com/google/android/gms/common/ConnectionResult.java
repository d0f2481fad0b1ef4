package com.google.android.gms.common;

/**
 * Stands in for Google Play services' ConnectionResult (Play services are not served): the outcome
 * of connecting a GoogleApiClient, SUCCESS or an error code.
 */
public final class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;

    public ConnectionResult(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public boolean isSuccess() {
        return errorCode == SUCCESS;
    }
}
