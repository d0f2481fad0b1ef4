package org.elvarix.orariotreni.app.pro.activities;

import java.util.Collection;
import java.util.List;

import org.elvarix.orariotreni.model.Route;
import org.elvarix.orariotreni.model.Station;

/**
 * What the main map shows: the railway lines and the stations.
 */
class MainMapData {
    List<Route> routes;
    Collection<Station> stations;
}
