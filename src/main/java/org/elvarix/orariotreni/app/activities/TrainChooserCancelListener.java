package org.elvarix.orariotreni.app.activities;

import android.content.DialogInterface;

/**
 * The user chose none of several runs: there is no train to show, so the screen closes.
 */
class TrainChooserCancelListener implements DialogInterface.OnCancelListener {
    private final TrainRouteFragment fragment;

    TrainChooserCancelListener(TrainRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        fragment.getActivity().finish();
    }
}
