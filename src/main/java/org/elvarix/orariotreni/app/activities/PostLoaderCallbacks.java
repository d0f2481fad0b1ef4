package org.elvarix.orariotreni.app.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import org.elvarix.appbackend.client.BackendLoader;
import org.elvarix.appbackend.client.model.PostObjectResponse;
import org.elvarix.orariotreni.model.TrainComment;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

/**
 * Posts the comment of the comments tab's form (checked by the tab): the delay (0 when only a note
 * is given), the note, and the place chosen: none, the GPS fix (coordinates only), or a stop or
 * segment with its coordinates when known. Sending stays off meanwhile. Once posted the form is
 * emptied and the comments reload; a failure says so and keeps the form.
 */
class PostLoaderCallbacks implements LoaderManager.LoaderCallbacks<PostObjectResponse> {

    private final TrainSocialFragment fragment;

    PostLoaderCallbacks(TrainSocialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<PostObjectResponse> onCreateLoader(int id, Bundle args) {
        TrainComment comment = new TrainComment();
        String delay = fragment.delayInput.getText().toString().trim();
        comment.delay = delay.isEmpty() ? 0 : Integer.parseInt(delay);
        String notes = fragment.notesInput.getText().toString().trim();
        comment.notes = notes.isEmpty() ? null : notes;
        int position = fragment.locationSpinner.getSelectedItemPosition();
        if (position == 1 && fragment.lastLocation != null) {
            comment.latitude = fragment.lastLocation.getLatitude();
            comment.longitude = fragment.lastLocation.getLongitude();
        } else if (position > 1) {
            LocationOption place = (LocationOption) fragment.locationSpinner.getItemAtPosition(position);
            comment.location = place.name;
            if (place.latitude != 0 && place.longitude != 0) {
                comment.latitude = place.latitude;
                comment.longitude = place.longitude;
            }
        }
        comment.date = System.currentTimeMillis();
        fragment.sendButton.setEnabled(false);
        fragment.swipeRefresh.setRefreshing(true);
        return BackendLoader.post(fragment.getActivity(), fragment.train, comment);
    }

    @Override
    public void onLoadFinished(Loader<PostObjectResponse> loader, PostObjectResponse response) {
        fragment.sendButton.setEnabled(true);
        fragment.swipeRefresh.setRefreshing(false);
        if (response == null) {
            Analytics.showMessage(fragment.getActivity(), 0, R.string.error_generic, null);
            return;
        }
        fragment.delayInput.setText(null);
        fragment.notesInput.setText(null);
        fragment.locationSpinner.setSelection(0);
        fragment.getLoaderManager().restartLoader(0, null, fragment.commentsLoaderCallbacks);
    }

    @Override
    public void onLoaderReset(Loader<PostObjectResponse> loader) {
        fragment.sendButton.setEnabled(true);
    }
}
