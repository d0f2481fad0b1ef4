package com.google.android.gms.common.api;

/**
 * Stands in for Google Play services' Api (Play services are not served): one API a
 * GoogleApiClient can be built with, taking options of type O.
 */
public final class Api<O> {

    private final String name;

    public Api(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
