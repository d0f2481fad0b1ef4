package org.elvarix.orariotreni.app.events;

import org.elvarix.orariotreni.model.Train;

/**
 * The route of the shown train was loaded; the map and comment tabs redraw from it.
 */
public class TrainLoadedEvent {
    private final Train train;

    public TrainLoadedEvent(Train train) {
        this.train = train;
    }

    public Train getTrain() {
        return train;
    }
}
