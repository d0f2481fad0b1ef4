package com.ixridor.sdk.network.http;

/**
 * The HTTP method of a tracking request.
 */
public enum HttpMethod {
    GET
}
