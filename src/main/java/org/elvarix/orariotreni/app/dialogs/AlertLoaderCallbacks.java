package org.elvarix.orariotreni.app.dialogs;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

/**
 * Refreshes the realtime box of the delay popup (AlertLoader on its trip) while the box's
 * progress bar turns; a state read anew draws the box again.
 */
class AlertLoaderCallbacks implements LoaderManager.LoaderCallbacks<Boolean> {
    private final DelayPopupDialog dialog;

    AlertLoaderCallbacks(DelayPopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle args) {
        return new AlertLoader(dialog.getActivity(), dialog.trip);
    }

    @Override
    public void onLoadFinished(Loader<Boolean> loader, Boolean updated) {
        if (updated) {
            dialog.showRealtime();
        }
        dialog.progressView.setVisibility(View.GONE);
    }

    @Override
    public void onLoaderReset(Loader<Boolean> loader) {
        dialog.progressView.setVisibility(View.GONE);
    }
}
