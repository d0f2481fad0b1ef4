package org.elvarix.orariotreni.app.activities;

import android.content.DialogInterface;

import java.util.List;

import org.elvarix.orariotreni.model.Train;

/**
 * The user chose one of several runs: it is shown, and a refresh shows it again (trainIndex).
 */
class TrainChooserClickListener implements DialogInterface.OnClickListener {
    private final TrainRouteFragment fragment;
    private final List<Train> trains;

    TrainChooserClickListener(TrainRouteFragment fragment, List<Train> trains) {
        this.fragment = fragment;
        this.trains = trains;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.trainIndex = which;
        fragment.routeResult.train = trains.get(which);
        fragment.onRouteLoaded();
    }
}
