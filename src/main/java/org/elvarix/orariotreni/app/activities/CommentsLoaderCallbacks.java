/*
 * Connects BackendLoader.comments to a TrainSocialFragment. onCreateLoader starts the refresh
 * spinner and builds the loader from the fragment's train. onLoadFinished stops the spinner and
 * fills commentsList. onLoaderReset only stops the spinner. The state they share is the fragment's
 * swipeRefresh, commentsList, train and commentCount, and commentCount is set before the count is
 * posted.
 */
package org.elvarix.orariotreni.app.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.elvarix.appbackend.client.BackendLoader;
import org.elvarix.appbackend.client.model.CollectionObject;
import org.elvarix.appbackend.client.model.QueryResult;
import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.adapters.CommentsAdapter;
import org.elvarix.orariotreni.app.adapters.NoteItem;
import org.elvarix.orariotreni.app.events.CommentsLoadedEvent;
import org.elvarix.orariotreni.model.TrainComment;
import org.elvarix.treni_lite.R;

/**
 * Loads the comments of the comments tab's train from the backend, newest first, while the
 * refresh spinner turns; then lists them and tells their count (CommentsLoadedEvent, the tab's
 * title). A failed load lists a notice instead.
 */
class CommentsLoaderCallbacks implements LoaderManager.LoaderCallbacks<QueryResult<TrainComment>> {

    private final TrainSocialFragment fragment;

    CommentsLoaderCallbacks(TrainSocialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<QueryResult<TrainComment>> onCreateLoader(int id, Bundle args) {
        fragment.swipeRefresh.setRefreshing(true);
        // BackendLoader catches the call's RuntimeException, so a failed request comes back as a
        // null result.
        return BackendLoader.comments(fragment.getActivity(), fragment.train);
    }

    @Override
    public void onLoadFinished(Loader<QueryResult<TrainComment>> loader, QueryResult<TrainComment> result) {
        fragment.swipeRefresh.setRefreshing(false);
        // On null, the notice replaces the list, while commentCount and the posted count keep
        // their earlier values.
        if (result == null) {
            List<NoteItem> items = Arrays.asList(new NoteItem(fragment.getString(R.string.comments_error)));
            fragment.commentsList.setAdapter(new CommentsAdapter(fragment.getActivity(), items, false));
            return;
        }
        // A result without a results list shows an empty list, yet its count is still stored and
        // posted as given.
        List<CollectionObject<TrainComment>> comments = result.results != null ? result.results : new ArrayList<>();
        fragment.commentCount = result.count;
        fragment.commentsList.setAdapter(new CommentsAdapter(fragment.getActivity(), comments, false));
        App.getBus().post(new CommentsLoadedEvent(result.count));
    }

    @Override
    public void onLoaderReset(Loader<QueryResult<TrainComment>> loader) {
        // The adapter set earlier stays, and only the spinner stops.
        fragment.swipeRefresh.setRefreshing(false);
    }
}
