/*
 * Deduplicates video tracking events: each event reaches the listener only the first time it is
 * tracked after construction or after the last reset.
 */
package com.ixridor.sdk.controllers;

import java.util.EnumSet;

/**
 * Sends each video event once per playback.
 */
public class EventTracker {
    private final TrackingListener listener;
    private final EnumSet<TrackingEvent> sent = EnumSet.noneOf(TrackingEvent.class);

    public EventTracker(TrackingListener listener) {
        this.listener = listener;
    }

    public void reset() {
        sent.clear();
    }

    public void track(TrackingEvent event) {
        if (sent.add(event)) {
            listener.onTrack(event);
        }
    }
}
