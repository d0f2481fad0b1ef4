package com.ixridor.sdk.controllers;

/**
 * The ad called mraid.open(url); the hub opens the address after telling this listener.
 */
public interface MraidEventListener {
    void onOpenRequested(String url);
}
