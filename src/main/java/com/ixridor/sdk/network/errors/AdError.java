package com.ixridor.sdk.network.errors;

/**
 * An ad request that ended without an ad.
 */
public class AdError {

    /**
     * Why no ad came.
     */
    public enum Type {
        NO_AD, NETWORK
    }

    private final Type type;
    private final String message;

    public AdError(Type type, String message) {
        this.type = type;
        this.message = message;
    }

    public Type getType() {
        return type;
    }

    public String getMessage() {
        return message;
    }
}
