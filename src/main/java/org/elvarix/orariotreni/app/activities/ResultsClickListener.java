/*
 * Dispatches each click on the clicked view's id and reads what to act on from the view's tag: a
 * list position for a row, a Trip for a train, a Solution for the buttons. It also draws on the
 * fragment's state: adapter, search result, outward solution, stations, settings and travel-time
 * card. Both the row and train clicks go through open, which sends rides to the fragment's
 * BlaBlaCar handler and everything else to the train-details screen.
 */
package org.elvarix.orariotreni.app.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;
import android.widget.Toast;

import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

/**
 * Clicks of the results screen. A row, or one of its trains, opens the train's route (a BlaBlaCar
 * ride opens the ride); Buy starts the purchase (on the return leg with the outward solution);
 * Return searches the way back with the row as outward solution; the row's menu offers saving it
 * (turning BlaBlaCar off on a ride). The travel-time card opens the directions to the station,
 * its dismiss button hides it for good.
 */
class ResultsClickListener implements View.OnClickListener {
    private final SearchResultsFragment fragment;

    ResultsClickListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        FragmentActivity activity = fragment.getActivity();
        switch (v.getId()) {
            case R.id.vItem: {
                // The row's tag is its adapter position, not the Solution itself, and the row
                // opens the train of its first trip, so the solution must hold at least one trip.
                Solution solution = (Solution) fragment.getResultsAdapter().getItem((Integer) v.getTag());
                open(activity, solution, solution.trips.get(0));
                break;
            }
            case R.id.vTrip:
                // The loop has no break, so every solution whose trips contain the tagged Trip (by
                // equals) opens a screen.
                for (Object item : fragment.searchResult.items) {
                    if (((Solution) item).trips.contains(v.getTag())) {
                        open(activity, (Solution) item, (Trip) v.getTag());
                    }
                }
                break;
            case R.id.btBuy:
                // On a return search the tapped solution is the return leg, bought together with
                // the stored outward one; otherwise it is bought alone as a one-way ticket.
                if (fragment.hasOutward) {
                    SearchResultsFragment.startPurchase(activity, fragment.outwardSolution, (Solution) v.getTag(), true, fragment.departure, fragment.arrival);
                } else {
                    SearchResultsFragment.startPurchase(activity, (Solution) v.getTag(), null, false, fragment.departure, fragment.arrival);
                }
                Analytics.trackEvent("Tickets", "buy-button-click", "results");
                break;
            case R.id.btReturn: {
                Intent intent = new Intent(activity, SearchResultsActivity.class);
                // The search's own arguments are passed on unchanged, and the tapped solution is
                // added under the extra key that getOutwardSolution also reads.
                intent.putExtras(fragment.getArguments());
                intent.putExtra("outwardSolution", (Solution) v.getTag());
                fragment.startActivity(intent);
                break;
            }
            case R.id.btMenu: {
                Solution solution = (Solution) v.getTag();
                MenuBuilder menu = new MenuBuilder(activity);
                // Rides get item id 1 and other solutions item id 0; RowMenuListener turns 0 into
                // saving and 1 into disabling rides, so the ids must stay in step with it.
                if (solution.provider == Timetable.Provider.BLABLACAR) {
                    menu.add(0, 1, 0, R.string.blablacar_disable);
                } else {
                    menu.add(0, 0, 0, R.string.save_solution);
                }
                ContextMenuPopup popup = new ContextMenuPopup(activity, menu, v);
                popup.setSolution(solution);
                popup.setMenuListener(fragment.rowMenuListener);
                popup.show();
                break;
            }
            case R.id.vCitymapper: {
                Station station = fragment.citymapperCard.getStation();
                // The end point is sent as "latitude,longitude", so a station at 45.48 and 9.2
                // gives endcoord 45.48,9.2, with the station's name as endname.
                Uri directions = Uri.parse("https://citymapper.com/directions").buildUpon()
                        .appendQueryParameter("endcoord", station.latitude + "," + station.longitude)
                        .appendQueryParameter("endname", station.name).build();
                try {
                    fragment.startActivity(new Intent(Intent.ACTION_VIEW, directions));
                    Analytics.trackEvent("Citymapper", "click", station.name);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(activity, R.string.error, Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case R.id.btDismiss:
                // The dismissal is stored in the settings under "search_results", so it outlasts
                // this screen; the card is also hidden at once.
                fragment.settings.setDismissed("search_results");
                fragment.citymapperCard.setVisible(false);
                Analytics.trackEvent("Citymapper", "dismiss", null);
                break;
        }
    }

    /** The route of the solution's train, with the solution for its Buy button. */
    private void open(FragmentActivity activity, Solution solution, Trip trip) {
        // A ride has no train route, so it returns before the train-details intent is built.
        if (solution.provider == Timetable.Provider.BLABLACAR) {
            SearchResultsFragment.openBlaBlaCar(fragment, solution);
            return;
        }
        Intent intent = new Intent(activity, TrainDetailsActivity.class);
        intent.putExtra("name", trip.train.name);
        intent.putExtra("agency", trip.train.agency);
        intent.putExtra("trip", trip);
        intent.putExtra("solution", solution);
        intent.putExtra("departure", fragment.departure);
        intent.putExtra("arrival", fragment.arrival);
        fragment.startActivity(intent);
    }
}
