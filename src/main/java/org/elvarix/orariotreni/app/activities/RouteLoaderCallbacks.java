package org.elvarix.orariotreni.app.activities;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.app.adapters.NoteItem;
import org.elvarix.orariotreni.app.services.TrainNotificationService;

/**
 * Loads the route screen's train (RouteLoader on the fragment's arguments) while the refresh item
 * and the pull-to-refresh spinner turn. One train is shown; of several runs the one chosen
 * before (trainIndex) is shown again, else the user chooses; with none the list tells why and
 * the support footer appears.
 */
class RouteLoaderCallbacks implements LoaderManager.LoaderCallbacks<TrainRouteResult> {
    private final TrainRouteFragment fragment;

    RouteLoaderCallbacks(TrainRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<TrainRouteResult> onCreateLoader(int id, Bundle args) {
        setSearching(true);
        return new RouteLoader(fragment.getActivity(), fragment.getArguments());
    }

    @Override
    public void onLoadFinished(Loader<TrainRouteResult> loader, TrainRouteResult result) {
        setSearching(false);
        fragment.footer.setVisibility(result.train == null && result.trains == null ? View.VISIBLE : View.GONE);
        if (result.train == null && result.trains != null && fragment.trainIndex >= 0 && fragment.trainIndex < result.trains.size()) {
            result.train = result.trains.get(fragment.trainIndex);
        }
        fragment.routeResult = result;
        if (result.train != null) {
            fragment.onRouteLoaded();
        } else if (result.trains != null) {
            fragment.showTrainChooser(result.trains);
        } else {
            List<Object> items = new ArrayList<>();
            items.add(new NoteItem(fragment.getString(TrainNotificationService.searchErrorText(result.connectionError, result.errorCode))));
            fragment.getRouteAdapter().setItems(null, items);
        }
    }

    @Override
    public void onLoaderReset(Loader<TrainRouteResult> loader) {
        setSearching(false);
    }

    /** The refresh item shows progress while searching (the options menu is made again). */
    private void setSearching(boolean searching) {
        fragment.searching = searching;
        fragment.swipeRefresh.setRefreshing(searching);
        fragment.getActivity().supportInvalidateOptionsMenu();
    }
}
