package org.elvarix.orariotreni.app.activities;

import android.Manifest;
import android.content.DialogInterface;

/**
 * OK on the train map's location rationale asks for the location permission (request code 1,
 * handled in TrainMapFragment.onRequestPermissionsResult).
 */
class TrainMapRationaleListener implements DialogInterface.OnClickListener {

    private final TrainMapFragment fragment;

    TrainMapRationaleListener(TrainMapFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (fragment.isAdded()) {
            fragment.requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }
}
