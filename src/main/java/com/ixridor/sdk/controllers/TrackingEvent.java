package com.ixridor.sdk.controllers;

/**
 * The video events the ad server counts.
 */
public enum TrackingEvent {
    START, COMPLETE, CLOSE, CLOSELINEAR
}
