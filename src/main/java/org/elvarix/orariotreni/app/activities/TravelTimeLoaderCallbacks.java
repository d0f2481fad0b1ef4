/*
 * Connects the results fragment to a TravelTimeLoader. onCreateLoader builds the loader from the
 * bundle's parcelled station and location and its time text. onLoadFinished marks the location as
 * received, stops the location helper and updates the card. onLoaderReset hides the card.
 */
package org.elvarix.orariotreni.app.activities;

import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;

import org.elvarix.orariotreni.model.Station;
import org.elvarix.orariotreni.net.model.TravelTimeResponse;

/**
 * The travel-time request of the results screen (loader 1; arguments "station", "location",
 * "dateTime"): its answer fills the card, no answer hides it; location updates end either way.
 */
class TravelTimeLoaderCallbacks implements LoaderManager.LoaderCallbacks<TravelTimeResponse> {
    private final SearchResultsFragment fragment;

    TravelTimeLoaderCallbacks(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public Loader<TravelTimeResponse> onCreateLoader(int id, Bundle args) {
        return new TravelTimeLoader(fragment.getActivity(), (Station) args.getParcelable("station"),
                (Location) args.getParcelable("location"), args.getString("dateTime"));
    }

    @Override
    public void onLoadFinished(Loader<TravelTimeResponse> loader, TravelTimeResponse response) {
        // This is done before the response is checked, so a null answer also ends location
        // updates.
        SearchResultsFragment.markLocationReceived(fragment, true);
        fragment.locationHelper.stop();
        if (response == null) {
            fragment.citymapperCard.setVisible(false);
        } else {
            fragment.citymapperCard.setTravelTime(response.travelTime);
        }
    }

    @Override
    public void onLoaderReset(Loader<TravelTimeResponse> loader) {
        // After a reset the answer is gone, so the card is hidden rather than left showing an old
        // time.
        fragment.citymapperCard.setVisible(false);
    }
}
