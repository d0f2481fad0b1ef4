package org.elvarix.orariotreni.app.activities;

import java.util.List;

import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.model.Station;

/**
 * The station picker's lists: all stations in the order to show, and the user's own stations.
 */
public class StationResult {
    public List<Station> items;
    public List<StarredStation> starred;
}
