package org.elvarix.orariotreni.app.activities;

import java.util.List;

import org.elvarix.orariotreni.model.Train;

/**
 * What the route loader found: the train to show; the runs to choose from when several match
 * (train stays null until one is chosen); or why there is none, a connection error or the
 * service's error code.
 */
public class TrainRouteResult {
    public Train train;
    public List<Train> trains;
    public boolean connectionError;
    public int errorCode;
}
