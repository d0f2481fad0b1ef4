package com.ixridor.sdk.controllers;

/**
 * Sends a video event to the ad server.
 */
public interface TrackingListener {
    void onTrack(TrackingEvent event);
}
