/*
 * Runs in the background for StationLoaderCallbacks, which passes the station name and the type
 * taken from its arguments. The result always carries either a board or an error string.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;

import org.elvarix.orariotreni.model.StationBoard.StationBoardType;
import org.elvarix.orariotreni.net.NetworkException;
import org.elvarix.orariotreni.net.StationBoardClient;
import org.elvarix.treni_lite.R;

/**
 * Loads the lists of a station board that the type asks for, keeping the trains of the
 * categories of the board's filter.
 */
class StationBoardLoader extends ResultLoader<StationBoardData> {
    private final String station;
    private final StationBoardType type;

    StationBoardLoader(Context context, String station, StationBoardType type) {
        super(context);
        this.station = station;
        this.type = type;
    }

    @Override
    public StationBoardData loadInBackground() {
        StationBoardData data = new StationBoardData();
        try {
            // The filter is read at load time, so a restart after FilterOkListener saves it picks
            // up the new categories.
            data.board = StationBoardClient.load(station, type, StationDetails.loadCategoryFilter(getContext()));
            if (data.board == null) {
                data.error = R.string.stationboard_not_found;
            }
        } catch (NetworkException e) {
            // A network failure also leaves board null; only the message tells it apart from an
            // unknown station.
            data.error = R.string.stationboard_error;
        }
        return data;
    }
}
