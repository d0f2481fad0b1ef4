package com.ixridor.sdk.network.mraid.properties;

/**
 * A value sent with an ad request, as a query string and as JSON.
 */
public abstract class MraidProperty {
    public abstract String toQueryString();

    public abstract String getKey();

    public abstract String toJson();
}
