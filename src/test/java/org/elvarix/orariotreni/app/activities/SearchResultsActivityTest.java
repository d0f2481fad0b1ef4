/*
 * Builds the results screen from the intents made by MainScreenTest's search helper and checks
 * rows, menus and headers against the local server. It covers a round trip (outward search, return
 * search, joint purchase, train details) and loading earlier solutions. It also covers error
 * headers for an unknown station and a stopped server, and a failed refresh under an open overflow
 * menu. The last tests check sorting and row layout, and the walking-time card shown for a recent
 * location fix. Network failures come from stopping the server mid-test, and waitUntil covers the
 * background loads.
 */
package org.elvarix.orariotreni.app.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.view.MenuItemCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import java.util.Arrays;
import java.util.List;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.treni_lite.R;
import org.joda.time.DateTime;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The results screen, started with the extras the search form sends. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultsActivityTest extends MainScreenTest {

    @Test
    public void aRoundTripsRowSearchesTheWayBackWhoseTicketsAreBoughtTogether() throws Exception {
        DateTime today = new DateTime().withTime(6, 0, 0, 0);
        // The date_r extra makes this a round-trip search, which is what gives rows a return
        // button.
        SearchResultsFragment outward = results(search("Milano Cadorna", "Como Lago", today).putExtra("date_r", today.plusDays(1).getMillis()));
        assertEquals(Arrays.asList("08:15 → 09:19"), texts(outward.listView, R.id.tvTimes));
        View row = rowView(outward.listView, R.id.tvTrains, "R 2345").getRootView();
        // The return button starts another results search, carrying the chosen outward solution as
        // an extra.
        row.findViewById(R.id.btReturn).performClick();
        Intent back = shadowOf(outward.getActivity()).getNextStartedActivity();
        assertEquals("2345", ((Solution) back.getParcelableExtra("outwardSolution")).trips.get(0).train.name);

        // results builds a second screen from the captured intent, so the return leg is searched
        // exactly as the app requested it.
        SearchResultsFragment way = results(back);
        assertEquals(Arrays.asList("07:22 → 08:26"), texts(way.listView, R.id.tvTimes));
        View returnRow = rowView(way.listView, R.id.tvTrains, "R 2366").getRootView();
        // On the return search the row hides its return button, so no further way back is offered.
        assertEquals(View.GONE, returnRow.findViewById(R.id.btReturn).getVisibility());
        returnRow.findViewById(R.id.btBuy).performClick();
        Intent buy = shadowOf(way.getActivity()).getNextStartedActivity();
        // Buying from the return row leads to the purchase screen with the return solution and the
        // outward leg's departure station.
        assertEquals(PurchaseTrenord.class.getName(), buy.getComponent().getClassName());
        assertEquals("2366", ((Solution) buy.getParcelableExtra("returnSolution")).trips.get(0).train.name);
        assertEquals("Milano Cadorna", buy.getStringExtra("departure"));

        // A tap on the row itself, not on a button, opens train details for the row's single
        // train.
        returnRow.performClick();
        Intent train = shadowOf(way.getActivity()).getNextStartedActivity();
        assertEquals(TrainDetailsActivity.class.getName(), train.getComponent().getClassName());
        assertEquals("2366", train.getStringExtra("name"));
    }

    @Test
    public void earlierSolutionsJoinTheList() throws Exception {
        SearchResultsFragment results = results(search("Milano Centrale", "Roma Termini", new DateTime().withTime(8, 0, 0, 0)));
        assertEquals(Arrays.asList("ITA 9921"), texts(results.listView, R.id.tvTrains));
        // Clicking child 1 of the earlier-solutions layout asks for earlier departures, and the
        // list grows from one solution to three.
        results.prevSolutionsLayout.getChildAt(1).performClick();
        waitUntil(() -> results.getResultsAdapter().getCount() == 3);
        // The earlier solutions are placed ahead of the ITA 9921 row that was already listed.
        assertEquals(Arrays.asList("FR 9513", "FR 9513 › ITA 9921", "ITA 9921"), texts(results.listView, R.id.tvTrains));
    }

    @Test
    public void headerTellsAnUnknownStationAndAnUnreachableServer() throws Exception {
        Intent search = search("Atlantide", "Roma Termini", new DateTime().withTime(6, 0, 0, 0));
        // An unknown departure gives one departure-error line per provider in the status header
        // and no rows.
        SearchResultsFragment unknown = results(search);
        assertEquals(View.VISIBLE, unknown.resultStatusLayout.getVisibility());
        List<String> lines = texts((ViewGroup) unknown.resultStatusLayout.getChildAt(0));
        assertEquals("Trenitalia: " + context.getString(R.string.search_error_departure), lines.get(0));
        assertEquals("Italo: " + context.getString(R.string.search_error_departure), lines.get(1));
        assertEquals(0, unknown.getResultsAdapter().getCount());

        server.stop();
        // Once the server is down, even a known departure gives a header with a single
        // network-error line in place of the per-provider lines.
        SearchResultsFragment offline = results(search.putExtra("departure", "Milano Centrale"));
        assertEquals(Arrays.asList(context.getString(R.string.search_error_network)),
                texts((ViewGroup) offline.resultStatusLayout.getChildAt(0)));
    }

    @Test
    public void aMenuOpenOverARefreshThatFailsShowsNoSolutions() throws Exception {
        SearchResultsFragment results = results(search("Milano Centrale", "Roma Termini", new DateTime().withTime(8, 0, 0, 0)));
        // The overflow popup is opened before the refresh, so its item list is the one still on
        // screen when the failure arrives.
        MenuItemCompat.getActionView(shadowOf(results.getActivity()).getOptionsMenu().findItem(R.id.menu)).performClick();
        ListView items = find(shadowOf((Application) context).getLatestPopupWindow().getContentView(), ListView.class);
        server.stop();
        shadowOf(results.getActivity()).clickMenuItem(R.id.refresh);
        // networkError on the search result marks the refresh as failed before the stale popup's
        // items are clicked.
        waitUntil(() -> results.searchResult.networkError);
        // nearest solution, then save offline
        items.performItemClick(null, 0, 0);
        items.performItemClick(null, 2, 2);
        idle();
        // With no solutions, neither the nearest-solution item nor the save item opens a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(results.getFragmentManager().findFragmentByTag("saveDialog"));
    }

    @Test
    public void sortingAndTheRowLayoutChangeTheRows() throws Exception {
        SearchResultsFragment results = results(search("Milano Centrale", "Roma Termini", new DateTime().withTime(6, 0, 0, 0)));
        shadowOf(results.getActivity()).clickMenuItem(R.id.sorting);
        // Sort choice 2 gives the order asserted next: the direct ITA row first and the two-train
        // row last.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertEquals(Arrays.asList("ITA 9921", "FR 9513", "FR 9513 › ITA 9921"), texts(results.listView, R.id.tvTrains));

        assertEquals(context.getString(R.string.solutionsRowType),
                choose(MenuItemCompat.getActionView(shadowOf(results.getActivity()).getOptionsMenu().findItem(R.id.menu)), 4));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ViewGroup lines = rowView(results.listView, R.id.tvTimes, "07:05 → 11:35").getRootView().findViewById(R.id.llTrips);
        assertEquals(Arrays.asList("07:05 Milano Centrale → 08:15 Bologna Centrale · FR 9513",
                "09:23 Bologna Centrale → 11:35 Roma Termini · ITA 9921"), texts(lines));
        // The chosen row type is stored in the preferences as 1, the index of the option picked.
        assertEquals(1, AppPreferences.getInstance(context).getRowType());
    }

    @Test
    public void aFreshFixNearTheDepartureShowsTheWayToTheStationUntilDismissed() throws Exception {
        // Both location permissions are granted so that the screen may read the last known fix.
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(45.47);
        here.setLongitude(9.19);
        // The fix is stamped with the current time so that it counts as fresh.
        here.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Every provider is enabled and gets the same fix, so the result does not depend on which
        // provider the screen queries.
        for (String provider : manager.getAllProviders()) {
            shadowOf(manager).setProviderEnabled(provider, true);
            shadowOf(manager).setLastKnownLocation(provider, here);
        }
        // a search for 08:00 today (within a day from now), when city transport runs at rush-hour speed
        SearchResultsFragment results = results(search("Milano Centrale", "Roma Termini", new DateTime().withTime(8, 0, 0, 0)));
        TextView time = results.getView().findViewById(R.id.tvTravelTime);
        // The travel time replaces the loading text once its request has finished.
        waitUntil(() -> !time.getText().toString().equals(context.getString(R.string.citymapper_loading)));
        assertEquals(View.VISIBLE, results.getView().findViewById(R.id.vCitymapper).getVisibility());
        assertEquals("16 min", time.getText().toString());
        results.getView().findViewById(R.id.btDismiss).performClick();
        assertEquals(View.GONE, results.getView().findViewById(R.id.vCitymapper).getVisibility());
        // Dismissal is recorded in the preferences under the search_results key, not only by
        // hiding the view.
        assertTrue(AppPreferences.getInstance(context).isDismissed("search_results"));
    }
}
