package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.widget.Toast;

import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.orariotreni.model.StationBoard;
import org.elvarix.orariotreni.model.StationBoard.StationBoardType;

/**
 * Loads the board of the station of a StationDetails (the lists of the "type" argument) and
 * shows it: the lists it brought go into their adapters, the lists it lacks are kept from the
 * board before, the map pane gets the station at its first board, and the station is stamped as
 * recently used. A failure shows its message and keeps the board there was.
 */
class StationLoaderCallbacks implements LoaderManager.LoaderCallbacks<StationBoardData> {
    private final StationDetails activity;

    StationLoaderCallbacks(StationDetails activity) {
        this.activity = activity;
    }

    @Override
    public Loader<StationBoardData> onCreateLoader(int id, Bundle args) {
        activity.loading = true;
        activity.supportInvalidateOptionsMenu();
        return new StationBoardLoader(activity, activity.stationName, (StationBoardType) args.getSerializable("type"));
    }

    @Override
    public void onLoadFinished(Loader<StationBoardData> loader, StationBoardData data) {
        activity.loading = false;
        if (data.board == null) {
            Toast.makeText(activity, data.error, Toast.LENGTH_LONG).show();
        } else {
            StationBoard board = data.board;
            StationBoard previous = activity.stationBoard == null ? null : activity.stationBoard.board;
            if (board.departures != null) {
                activity.getBoardAdapter(1).setItems(board.departures);
            } else if (previous != null) {
                board.departures = previous.departures;
            }
            if (board.arrivals != null) {
                activity.getBoardAdapter(2).setItems(board.arrivals);
            } else if (previous != null) {
                board.arrivals = previous.arrivals;
            }
            activity.stationBoard = data;
            if (previous == null && activity.hasMapFragment && !AppPreferences.getInstance(activity).isMapHidden()) {
                activity.showMapFragment(new Station(activity.stationName, board.latitude, board.longitude, 0, null, null));
            }
            StarredStation starred = activity.starredStation != null ? activity.starredStation : new StarredStation(activity.stationName);
            starred.latitude = board.latitude;
            starred.longitude = board.longitude;
            starred.last = System.currentTimeMillis();
            StarredStation.save(starred);
            activity.starredStation = starred;
        }
        activity.supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader<StationBoardData> loader) {
        // the board goes with the loader that brought it
        activity.stationBoard = null;
    }
}
