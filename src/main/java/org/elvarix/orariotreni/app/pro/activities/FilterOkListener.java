package org.elvarix.orariotreni.app.pro.activities;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import java.util.Set;

import org.elvarix.orariotreni.model.StationBoard.StationBoardType;
import org.elvarix.treni_lite.R;

/**
 * OK of the board's category filter: when a box was changed, saves the ticked categories and
 * loads the board again (the lists that are loaded) with that filter.
 */
class FilterOkListener implements DialogInterface.OnClickListener {
    private final StationDetails activity;

    FilterOkListener(StationDetails activity) {
        this.activity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onClick(DialogInterface dialog, int which) {
        Set<String> ticked = (Set<String>) ((Dialog) dialog).findViewById(R.id.vCategoryFilter).getTag();
        if (ticked != null) {
            StationDetails.saveCategoryFilter(activity, ticked);
            boolean arrivalsLoaded = activity.stationBoard != null && activity.stationBoard.board != null && activity.stationBoard.board.arrivals != null;
            Bundle args = new Bundle();
            args.putSerializable("type", activity.pager == null || arrivalsLoaded ? StationBoardType.ALL : StationBoardType.DEPARTURES);
            activity.getSupportLoaderManager().restartLoader(0, args, activity.loaderCallbacks);
        }
    }
}
