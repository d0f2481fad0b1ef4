/*
 * Callbacks a LoaderManager drives for the popup's comment list. onCreateLoader shows the progress
 * bar and builds a BackendLoader for the trip's train, onLoadFinished hides the bar and sets a
 * fresh CommentsAdapter on commentList, and onLoaderReset only hides the bar. Each callback reads
 * the dialog's fields directly, so the dialog's trip must be set before the loader is created.
 */
package org.elvarix.orariotreni.app.dialogs;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import java.util.Arrays;

import org.elvarix.appbackend.client.BackendLoader;
import org.elvarix.appbackend.client.model.QueryResult;
import org.elvarix.orariotreni.app.adapters.CommentsAdapter;
import org.elvarix.orariotreni.app.adapters.NoteItem;
import org.elvarix.orariotreni.model.TrainComment;
import org.elvarix.treni_lite.R;

/**
 * Loads the comments of the delay popup's train from the backend while the progress bar turns,
 * then lists them compactly; none, or a failed load, is told in the list.
 */
class CommentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<QueryResult<TrainComment>> {
    private final DelayPopupDialog dialog;

    CommentsLoaderCallbacks(DelayPopupDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public Loader<QueryResult<TrainComment>> onCreateLoader(int id, Bundle args) {
        dialog.progressBar.setVisibility(View.VISIBLE);
        return BackendLoader.comments(dialog.getActivity(), dialog.trip.train);
    }

    @Override
    public void onLoadFinished(Loader<QueryResult<TrainComment>> loader, QueryResult<TrainComment> result) {
        dialog.progressBar.setVisibility(View.GONE);
        // A null result counts as a failed load and gets the error text. A result with a null or
        // empty list gets the no-comments text. In both cases the list shows one NoteItem, so it
        // is never blank.
        if (result == null || result.results == null || result.results.isEmpty()) {
            String notice = dialog.getString(result == null ? R.string.popup_comments_error : R.string.popup_no_comments);
            dialog.commentList.setAdapter(new CommentsAdapter(dialog.getActivity(), Arrays.asList(new NoteItem(notice)), true));
        } else {
            dialog.commentList.setAdapter(new CommentsAdapter(dialog.getActivity(), result.results, true));
        }
    }

    @Override
    public void onLoaderReset(Loader<QueryResult<TrainComment>> loader) {
        dialog.progressBar.setVisibility(View.GONE);
    }
}
