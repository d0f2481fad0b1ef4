package com.ixridor.sdk.network.errors;

/**
 * Expand parameters that cannot be worked out.
 */
public class CalculationException extends Exception {
    public CalculationException(String message) {
        super(message);
    }
}
