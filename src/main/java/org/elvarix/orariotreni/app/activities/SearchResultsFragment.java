/*
 * Runs a train timetable search and shows its solutions in a list, with status messages in a
 * header, paging controls in the header and footer, and an optional Citymapper card. Departure,
 * arrival and start date come from the saved state or the arguments in onCreate. onActivityCreated
 * starts search loader 0, and the static onSearchFinished then renders searchResult into the
 * adapter, the filter and status headers, the recent searches and the starred stations. Location
 * updates and travel-time loader 1 feed the Citymapper card. Menu actions, the BlaBlaCar toggles
 * and the contextual action mode for a selected trip read the same fields, and the listener
 * objects hold a reference back to this fragment.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nispok.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;
import org.elvarix.orariotreni.app.adapters.ResultsAdapter;
import org.elvarix.orariotreni.app.data.NearbyStations;
import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.dialogs.SaveTimetableDialog;
import org.elvarix.orariotreni.app.utils.ADsListener;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.GeoUtils;
import org.elvarix.orariotreni.app.utils.LocationFinder;
import org.elvarix.orariotreni.app.views.CitymapperCard;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.orariotreni.net.model.BlaBlaCarBannerResult;
import org.elvarix.orariotreni.net.model.TravelTimeResponse;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

public class SearchResultsFragment extends Fragment
    implements ActionMode.Callback, com.google.android.gms.maps.LocationSource.OnLocationChangedListener, ADsListener, DetailsMenuListener {

    /**
     * Request code checked in onActivityResult: a RESULT_OK answer to it redraws the result rows.
     */
    private static final int REQUEST_CALENDAR = 5443;
    AppPreferences settings;
    int solutionsMode;
    /**
     * Array copy of the enabled provider set from settings. loadProviders rebuilds it each time
     * that set is changed here.
     */
    Timetable.Provider providers[];
    Timetable.SolutionsType solutionsType;
    /**
     * isReturn is set when the arguments carry a return date. hasOutward is set when an outward
     * solution was passed, and that case searches the return leg with departure and arrival
     * exchanged.
     */
    boolean isReturn, hasOutward;
    View optionsLayout;
    TextView optionsText;
    /**
     * Child 1 of each layout gets the paging click listener in onCreateView. onActivityCreated
     * shows child 0 and hides child 1 of both.
     */
    ViewGroup nextSolutionsLayout, prevSolutionsLayout;
    ListView listView;
    String departure, arrival;
    /**
     * Start of the searched time window. It stays null when the fragment has no arguments, and
     * onActivityCreated then starts no search.
     */
    DateTime date;
    /**
     * Choice preselected in the sorting dialog opened from the options menu.
     */
    int sortingIndex = 0;
    /**
     * While true, the refresh item shows a progress view and the sorting item is disabled.
     * onActivityCreated sets it before the first search.
     */
    boolean loading;
    /**
     * Kept in the saved state so the entry animation of the list runs at most once, even across
     * recreation.
     */
    boolean listAnimated;
    int rowType;
    ViewGroup resultStatusLayout;
    Solution outwardSolution;
    RecentSearch recentSearch;
    CitymapperCard citymapperCard;
    LocationFinder locationHelper;
    /**
     * Once true, onStart no longer starts location updates and onSearchFinished no longer requests
     * a travel time.
     */
    boolean locationReceived;
    ActionMode actionMode;
    NextSolutionsTask nextSolutionsTask;
    PrevSolutionsTask prevSolutionsTask;
    ExecutorService executor;
    /**
     * Latest loaded search result. It is null until a load completes, which is why onMenuAction
     * and openBlaBlaCar check it first.
     */
    SearchResult searchResult;

    private View.OnClickListener menuClickListener = new MenuClickListener(this);

    private DialogInterface.OnClickListener rowTypeListener = new RowTypeListener(this);

    private DialogInterface.OnClickListener sortingListener = new SortingListener(this);

    private View.OnClickListener nextClickListener = new NextClickListener(this);

    private View.OnClickListener prevClickListener = new PrevClickListener(this);

    View.OnClickListener resultsClickListener = new ResultsClickListener(this);

    DetailsMenuListener rowMenuListener = new RowMenuListener(this);

    View.OnLongClickListener longClickListener = new LongClickListener(this);

    /**
     * Callbacks for search loader id 0. Travel-time loader id 1 uses the callbacks on the next
     * field.
     */
    LoaderManager.LoaderCallbacks<SearchResult> searchLoaderCallbacks = new SearchLoaderCallbacks(this);

    LoaderManager.LoaderCallbacks<TravelTimeResponse> travelTimeLoaderCallbacks = new TravelTimeLoaderCallbacks(this);

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed so onCreateOptionsMenu is called for this fragment at all.
        setHasOptionsMenu(true);
        settings = AppPreferences.getInstance(getActivity());

        rowType = settings.getRowType();
        solutionsMode = 3;
        solutionsType = settings.getSolutionsType();
        // Must run after settings is assigned, since it reads the provider set from it.
        loadProviders();

        Bundle args = getArguments();
        // Without arguments, departure, arrival, date, executor and locationHelper all stay null.
        // Later methods test date, executor and locationHelper for null for that reason.
        if (args != null) {
            isReturn = args.containsKey("date_r");
            hasOutward = args.containsKey("outwardSolution");

            // Saved values win over the arguments, so a recreated fragment keeps a date that
            // changed after creation, for example in onBannerResult.
            if (savedInstanceState != null) {
                date = TimeFormatter.fromMillis(savedInstanceState.getLong("startDate"));
                listAnimated = savedInstanceState.getBoolean("listAnimated");
                departure = savedInstanceState.getString("departure");
                arrival = savedInstanceState.getString("arrival");
            } else {
                // The return leg reads the return date; the outward leg reads the outward date. If
                // the key is absent the search starts at the current hour today.
                if (args.containsKey(hasOutward ? "date_r" : "date")) {
                    date = TimeFormatter.fromMillis(args.getLong(hasOutward ? "date_r" : "date"));
                } else {
                    DateTime today = TimeFormatter.now();
                    // Rounds down to the full hour, so 14:37:52 becomes 14:00:00.000 of the same
                    // day.
                    date = today.withTime(today.getHourOfDay(), 0, 0, 0);
                }
                // the return search swaps departure and arrival
                departure = args.getString(hasOutward ? "arrival" : "departure");
                arrival = args.getString(hasOutward ? "departure" : "arrival");
            }
            // Read in both branches, because the saved state does not store the outward solution.
            outwardSolution = args.getParcelable("outwardSolution");
            executor = Executors.newFixedThreadPool(2);
            locationHelper = new LocationFinder(getActivity(), this, 2);
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.timetable_train_cab, menu);

        // Hides the calendar action when Analytics reports the calendar as unavailable.
        if (!Analytics.isCalendarAvailable()) {
            menu.findItem(R.id.calendar).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the framework the menu did not change.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        // Clears the row highlight once the contextual bar closes, whether from an action or from
        // the user dismissing it.
        getResultsAdapter().clearSelection();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // Assumes the single selected adapter item is a Trip. The long-click path that selects it
        // sits in LongClickListener.
        Trip trip = (Trip) getResultsAdapter().getSelectedItem();
        switch (item.getItemId()) {
            case R.id.alarm:
                Analytics.setAlarm(getActivity(), trip);
            break;
            case R.id.calendar:
                Analytics.addToCalendar(getActivity(), trip);
            break;
        }

        // Finishing triggers onDestroyActionMode, which drops the selection.
        mode.finish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The views exist here because onCreateView runs before onActivityCreated.
        nextSolutionsLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        nextSolutionsLayout.getChildAt(0).setVisibility(View.VISIBLE);
        prevSolutionsLayout.getChildAt(1).setVisibility(View.INVISIBLE);
        prevSolutionsLayout.getChildAt(0).setVisibility(View.VISIBLE);

        loading = true;
        // Rebuilds the options menu so the refresh item shows the progress view while loading is
        // true.
        getActivity().supportInvalidateOptionsMenu();
        Analytics.trackScreen("Search Timetable");
        if (date != null) {
            // initLoader reconnects to an existing loader 0 after recreation instead of searching
            // again. A new search needs restartSearchLoader.
            getLoaderManager().initLoader(0, null, searchLoaderCallbacks);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels pending paging tasks and stops the executor. Any Throwable is caught so that
        // super.onDestroy still runs.
        try {
            if (nextSolutionsTask != null) {
                nextSolutionsTask.cancel(true);
            }
            if (prevSolutionsTask != null) {
                prevSolutionsTask.cancel(true);
            }
            if (executor != null) {
                executor.shutdown();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Picks the purchase screen from the outward solution's provider. For any provider not listed,
     * nothing is started.
     */
    public static void startPurchase(Context context, Solution outward, Solution returnSol, boolean isReturn, String departure, String arrival) {
        Intent startPayment = null;
        if (Timetable.Provider.ITALO.equals(outward.provider)) {
            startPayment = new Intent(context, PurchaseItalo.class);
        } else if (Timetable.Provider.TRENITALIA.equals(outward.provider)) {
            startPayment = new Intent(context, PurchasePrinolio.class);
        } else if (Timetable.Provider.TRENORD.equals(outward.provider)) {
            startPayment = new Intent(context, PurchaseTrenord.class);
        } else if (Timetable.Provider.SIPAX.equals(outward.provider)) {
            startPayment = new Intent(context, PurchaseSipax.class);
        } else if (Timetable.Provider.FSE.equals(outward.provider)) {
            startPayment = new Intent(context, PurchaseFSE.class);
        }
        if (startPayment != null) {
            if (isReturn) {
                startPayment.putExtra("outwardSolution", outward);
                startPayment.putExtra("returnSolution", returnSol);
            } else {
                startPayment.putExtra("outwardSolution", outward);
            }

            // For a round trip the two names are exchanged: with departure "A" and arrival "B",
            // the extras get departure "B" and arrival "A".
            startPayment.putExtra("departure", isReturn ? arrival : departure);
            startPayment.putExtra("arrival", isReturn ? departure : arrival);

            context.startActivity(startPayment);
        }
    }

    static void showReturnSaveDialog(SearchResultsFragment fragment, DateTime date, ArrayList<Solution> solutions, boolean isReturn) {
        // Opens the save dialog for the return leg, always with its return flag set.
        fragment.showSaveDialog(date, solutions, true);
    }

    static void openBlaBlaCar(SearchResultsFragment fragment, Solution solution) {
        String blablacarLink;
        if (fragment.searchResult != null && fragment.searchResult.response != null) {
            blablacarLink = fragment.searchResult.response.blablacarLink;
        } else {
            blablacarLink = null;
        }
        // a link sent by the server replaces the default one
        String url = String.format(blablacarLink != null && !blablacarLink.isEmpty() ? blablacarLink
                : "https://app.adjust.com/TRACKER_TOKEN?deep_link=blablacar://trip?id=%4$s&redirect=https://www.blablacar.it/contact-trip/%1$s-%2$s-%3$s?comuto_cmkt=IT_ORARIOTRENI_ACQ_PSGR_AND_TRIP_NONE&utm_source=ORARIOTRENI&utm_medium=API&utm_campaign=IT_ORARIOTRENI_ACQ_PSGR_AND_TRIP_NONE",
                solution.trips.get(0).from, solution.trips.get(0).to, solution.buyData, solution.custom);
        // Failing to open the link, for example when no app handles the URI, shows an error toast
        // and logs the exception.
        try {
            fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            Analytics.trackEvent("BlaBlaCar", "solution-click",
                    fragment.searchResult != null && fragment.searchResult.response != null
                            ? fragment.searchResult.response.blablacarTag : null);
        } catch (Exception e) {
            Toast.makeText(fragment.getContext(), R.string.error, Toast.LENGTH_SHORT).show();
            com.reporting.crash.CrashReporter.logException(e);
        }
        // In state "none", calling onBannerResult with null enables BlaBlaCar and restarts the
        // search, and the date is left unchanged because there is no nearest date.
        if ("none".equals(fragment.settings.blablacarState.get())) {
            fragment.onBannerResult(null);
        }
    }

    /**
     * Positions count the header views, as the ListView visible range does. Rows outside the
     * visible range are redrawn when they scroll in, so no notify is needed for them.
     */
    static void refreshIfVisible(SearchResultsFragment fragment, int position) {
        int firstVisiblePosition = fragment.listView.getFirstVisiblePosition();
        int lastVisiblePosition = fragment.listView.getLastVisiblePosition();
        if (position >= firstVisiblePosition && position <= lastVisiblePosition) {
            fragment.getResultsAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Always sets the flag and returns true. The flag then stops onStart and onSearchFinished from
     * starting location work again.
     */
    static boolean markLocationReceived(SearchResultsFragment fragment, boolean received) {
        fragment.locationReceived = true;
        return true;
    }

    // shows the loaded solutions, the status messages and updates the recent searches
    static void onSearchFinished(SearchResultsFragment fragment) {
        FragmentActivity activity = fragment.getActivity();
        // The first result creates the adapter. Later results reuse it through setItems, so the
        // list keeps its header and footer views.
        if (fragment.getResultsAdapter() == null) {
            // The fifth argument is true only for the outward leg of a return search.
            ResultsAdapter adapter = new ResultsAdapter(activity, fragment.resultsClickListener,
                    fragment.longClickListener, fragment.searchResult.items, fragment.isReturn && !fragment.hasOutward,
                    fragment.rowType, true, fragment.solutionsType);
            if (fragment.hasOutward && fragment.outwardSolution != null) {
                // On the return leg, the adapter is told which provider the chosen outward
                // solution came from.
                adapter.setOutwardProvider(fragment.outwardSolution.provider);
            }
            fragment.listView.setAdapter(adapter);
        } else {
            fragment.getResultsAdapter().setItems(fragment.searchResult.items);
        }

        if (fragment.isCitymapperAvailable() && !fragment.locationReceived) {
            // When loader 1 already exists, initLoader reattaches the travel-time callbacks to it.
            if (fragment.getLoaderManager().getLoader(1) != null) {
                fragment.getLoaderManager().initLoader(1, null, fragment.travelTimeLoaderCallbacks);
            }
            Location location = fragment.locationHelper.getLastLocation();
            boolean travelTimeRequested = false;
            // needs a location at most 10 minutes old and a search date within a day from now
            if (location != null && System.currentTimeMillis() - location.getTime() <= 600000L
                    && Math.abs(System.currentTimeMillis() - fragment.date.getMillis()) <= 86400000L
                    && !fragment.departure.contains("tutte le stazioni")) {
                // Example: a location 9 minutes old (540000 ms) and a search 23 hours ahead pass
                // the checks above, while a location 11 minutes old fails. The departure station
                // and the device must then fall in the same area index, and negative indexes mean
                // outside any known area.
                Station station = NearbyStations.findStation(fragment.departure);
                if (station != null) {
                    int stationArea = GeoUtils.getAreaIndex(station.latitude, station.longitude);
                    int locationArea = GeoUtils.getAreaIndex(location.getLatitude(), location.getLongitude());
                    if (stationArea >= 0 && locationArea >= 0 && stationArea == locationArea) {
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("station", station);
                        bundle.putParcelable("location", location);
                        bundle.putString("dateTime", fragment.date.toString());
                        // restartLoader drops any previous travel-time request and starts one for
                        // this station, location and date.
                        fragment.getLoaderManager().restartLoader(1, bundle, fragment.travelTimeLoaderCallbacks);
                        travelTimeRequested = true;
                    }
                }
            }
            if (travelTimeRequested) {
                // The card appears only when a travel time was actually requested.
                fragment.citymapperCard.setStation(NearbyStations.findStation(fragment.departure));
                fragment.citymapperCard.setVisible(true);
                Analytics.trackEvent("Citymapper", "impression", fragment.departure + "->" + fragment.arrival);
            }
        }

        // Hidden first so a cleared filter also clears the options header after a refresh.
        fragment.optionsLayout.setVisibility(View.GONE);
        String filterSummary = fragment.getFilterSummary();
        boolean hasOptions = false;
        if (filterSummary != null) {
            fragment.optionsLayout.setVisibility(View.VISIBLE);
            fragment.optionsText.setText(filterSummary);
            hasOptions = true;
        }

        // The status header is rebuilt on each result: old views are removed and open snackbars
        // dismissed so messages do not pile up.
        fragment.resultStatusLayout.setVisibility(View.GONE);
        ViewGroup statusContainer = (ViewGroup) fragment.resultStatusLayout.getChildAt(0);
        statusContainer.removeAllViews();
        com.nispok.snackbar.SnackbarManager.dismiss();
        boolean hasStatus = false;
        if (fragment.searchResult.networkError) {
            TextView view = new TextView(activity);
            view.setTextColor(Color.BLACK);
            view.setText(R.string.search_error_network);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert, 0, 0, 0);
            statusContainer.addView(view);
            fragment.resultStatusLayout.setVisibility(View.VISIBLE);
            // The snackbar is shown only when the list has scrolled past position 0, where the
            // header with the message sits off screen.
            if (fragment.listView.getFirstVisiblePosition() > 0) {
                Snackbar.with(fragment.getActivity()).type(com.nispok.snackbar.enums.SnackbarType.SINGLE_LINE)
                        .text(R.string.search_error_network).duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .show(fragment.getActivity());
            }
        } else if (fragment.searchResult.statusCode == 0 && fragment.searchResult.response != null) {
            if (fragment.searchResult.response.message != null && !fragment.searchResult.response.message.isEmpty()) {
                fragment.resultStatusLayout.setVisibility(View.VISIBLE);
                TextView view = new TextView(activity);
                view.setTextColor(Color.BLACK);
                view.setText(fragment.searchResult.response.message);
                statusContainer.addView(view);
                hasStatus = true;
            }
            Map<Timetable.Provider, Timetable.TimetableResult> searchResults = fragment.searchResult.response.searchResults;
            StringBuilder builder = new StringBuilder();
            for (Map.Entry<Timetable.Provider, Timetable.TimetableResult> entry : searchResults.entrySet()) {
                int result = entry.getValue().result;
                String message = entry.getValue().message;
                Timetable.Provider key = entry.getKey();
                // A provider with result 0 and no message succeeded and adds no line.
                if (result == 0 && (message == null || message.isEmpty())) {
                    continue;
                }
                fragment.resultStatusLayout.setVisibility(View.VISIBLE);
                TextView view = new TextView(activity);
                view.setTextColor(Color.BLACK);
                if (builder.length() > 0) {
                    builder.append('\n');
                }
                // Known result codes map to fixed texts. For example, a provider with result 102
                // shows its toString, ": " and the arrival error string.
                if (result == 101) {
                    view.setText(key.toString() + ": " + fragment.getString(R.string.search_error_departure));
                    builder.append(key.toString()).append(": ")
                            .append(fragment.getString(R.string.search_error_departure));
                } else if (result == 102) {
                    view.setText(key.toString() + ": " + fragment.getString(R.string.search_error_arrival));
                    builder.append(key.toString()).append(": ")
                            .append(fragment.getString(R.string.search_error_arrival));
                } else if (result == 1001) {
                    view.setText(key.toString() + " " + fragment.getString(R.string.search_error_connection));
                    builder.append(key.toString()).append(" ")
                            .append(fragment.getString(R.string.search_error_connection));
                } else if (result == 1003) {
                    view.setText(key.toString() + ": " + fragment.getString(R.string.search_error_error));
                    builder.append(key.toString()).append(": ").append(fragment.getString(R.string.search_error_error));
                } else if (result == 1002) {
                    view.setText(key.toString() + ": " + fragment.getString(R.string.search_error_maintenance));
                    builder.append(key.toString()).append(": ")
                            .append(fragment.getString(R.string.search_error_maintenance));
                } else if (message != null && !message.isEmpty()) {
                    view.setText(key.toString() + ": " + message);
                    builder.append(key.toString()).append(": ").append(fragment.getString(R.string.search_result_error));
                } else {
                    view.setText(key.toString() + ": " + fragment.getString(R.string.search_result_error));
                    builder.append(key.toString()).append(": ").append(fragment.getString(R.string.search_result_error));
                }
                view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert, 0, 0, 0);
                statusContainer.addView(view);
                hasStatus = true;
            }
            // Snackbar lines are joined with newlines, one per failing provider.
            if (builder.length() > 0 && fragment.listView.getFirstVisiblePosition() > 0) {
                Snackbar.with(fragment.getActivity()).type(com.nispok.snackbar.enums.SnackbarType.MULTI_LINE)
                        .text(builder.toString()).attachToAbsListView(fragment.listView).duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                        .show(fragment.getActivity());
            }
        } else {
            TextView view = new TextView(activity);
            view.setTextColor(Color.BLACK);
            // Status 401 gets the not-authorized text and every other failure gets the generic
            // one. The snackbar shows the generic text in both cases.
            view.setText(fragment.searchResult.statusCode == 401 ? R.string.error_not_authorized : R.string.error_generic);
            view.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_alert, 0, 0, 0);
            statusContainer.addView(view);
            fragment.resultStatusLayout.setVisibility(View.VISIBLE);
            if (fragment.listView.getFirstVisiblePosition() > 0) {
                Snackbar.with(fragment.getActivity()).type(com.nispok.snackbar.enums.SnackbarType.SINGLE_LINE)
                        .text(R.string.error_generic).duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE).show(fragment.getActivity());
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // the list is animated only once, when it has solutions and no header messages
            if (!fragment.listAnimated && !hasOptions && !hasStatus && !fragment.searchResult.networkError
                    && fragment.searchResult.statusCode == 0 && fragment.searchResult.response != null
                    && fragment.searchResult.response.solutions != null
                    && fragment.searchResult.response.solutions.size() > 0) {
                // Delayed by 500 ms before the list entry animation runs.
                new Handler().postDelayed(new AnimateListRunnable(fragment), 500L);
            }
            // Set even when no animation ran, so later refreshes never animate.
            fragment.listAnimated = true;
        }

        // Loads the recent search for this pair or creates it, then saves it, so every finished
        // search is recorded.
        fragment.recentSearch = RecentSearch.load(fragment.departure, fragment.arrival);
        if (fragment.recentSearch == null) {
            fragment.recentSearch = new RecentSearch(fragment.departure, fragment.arrival);
        }
        RecentSearch.save(fragment.recentSearch);
        // Runs for departure (i = 0) and then arrival (i = 1). Each gets a StarredStation record,
        // created if missing, with last set to now.
        for (int i = 0; i < 2; i++) {
            String name;
            if (i == 0) {
                name = fragment.departure;
            } else {
                name = fragment.arrival;
            }
            StarredStation station = StarredStation.load(activity, name);
            if (station == null) {
                station = new StarredStation(name);
            }
            station.last = System.currentTimeMillis();
            StarredStation.save(station);
        }
        // Rebuilds the options menu so the refresh and sorting items follow the current loading
        // flag.
        fragment.getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is saved when date is null, which happens only for a fragment created without
        // arguments.
        if (date != null) {
            outState.putLong("startDate", date.getMillis());
            outState.putString("departure", departure);
            outState.putString("arrival", arrival);
            outState.putBoolean("listAnimated", listAnimated);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CALENDAR:
                    if (getResultsAdapter() != null) {
                        getResultsAdapter().notifyDataSetChanged();
                    }
                break;
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Location updates are needed only while the Citymapper card can still be filled.
        if (isCitymapperAvailable() && !locationReceived) {
            locationHelper.start();
        }
    }

    @Override
    public void onStop() {
        // Null when the fragment had no arguments, since onCreate builds the finder only then.
        if (locationHelper != null) {
            locationHelper.stop();
        }
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(android.view.Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Skips inflation when the fragment is not attached to an activity.
        if (isAdded()) {
            inflater.inflate(R.menu.search_results, menu);
            MenuItem refresh = menu.findItem(R.id.refresh);
            if (loading) {
                // The progress view is inflated with the action bar's themed context so it matches
                // the action bar style.
                MenuItemCompat.setActionView(refresh, LayoutInflater.from(((AppCompatActivity) getActivity()).getSupportActionBar().getThemedContext())
                        .inflate(R.layout.action_progressbar, null));
            } else {
                MenuItemCompat.setActionView(refresh, null);
            }
            MenuItem help = menu.findItem(R.id.help);
            if (help != null) {
                help.setVisible(false);
            }

            // This item uses a custom action view, so its clicks go to menuClickListener rather
            // than onOptionsItemSelected.
            View actionView = MenuItemCompat.getActionView(menu.findItem(R.id.menu));
            actionView.setOnClickListener(menuClickListener);

            menu.findItem(R.id.sorting).setEnabled(!loading);
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.sorting:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.sorting);
                builder.setSingleChoiceItems(getResources().getStringArray(R.array.solutionSortingTypes), sortingIndex, sortingListener);
                builder.show();
                break;
            case R.id.refresh:
                // Starts a fresh search without requesting BlaBlaCar results.
                restartSearchLoader(false);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
            break;
        }

        return handled;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Headers and footer are added before any adapter is set. The list then wraps its adapter
        // in a HeaderViewListAdapter, which getResultsAdapter unwraps.
        View root = inflater.inflate(R.layout.fragment_timetable, null);

        ListView lsv = (ListView) root.findViewById(R.id.list);
        lsv.setEmptyView(root.findViewById(R.id.emptyView));
        View header = inflater.inflate(R.layout.header_search_results, null);
        View footer = inflater.inflate(R.layout.footer_search_results, null);

        citymapperCard = new CitymapperCard(inflater.inflate(R.layout.item_card_citymapper, null));
        citymapperCard.setVisible(false);
        citymapperCard.setOnClickListener(resultsClickListener);

        // Order matters: the status and options header comes first, then the Citymapper card.
        // Passing false makes neither selectable.
        lsv.addHeaderView(header, null, false);
        lsv.addHeaderView(citymapperCard.getView(), null, false);
        lsv.addFooterView(footer, null, false);

        lsv.setItemsCanFocus(true);
        lsv.setFooterDividersEnabled(false);
        lsv.setHeaderDividersEnabled(false);
        lsv.setDividerHeight(0);

        resultStatusLayout = (ViewGroup) header.findViewById(R.id.llResultStatus);
        optionsLayout = header.findViewById(R.id.llOptions);
        optionsText = (TextView) header.findViewById(R.id.tvOptions);
        nextSolutionsLayout = (ViewGroup) footer.findViewById(R.id.vNextSolutions);
        nextSolutionsLayout.getChildAt(1).setOnClickListener(nextClickListener);
        prevSolutionsLayout = (ViewGroup) header.findViewById(R.id.vPrevSolutions);
        prevSolutionsLayout.getChildAt(1).setOnClickListener(prevClickListener);
        listView = lsv;
        return root;
    }

    final boolean isCitymapperAvailable() {
        Station station = NearbyStations.findStation(departure);
        // True only when a finder exists, Citymapper is enabled in settings, the departure station
        // is known and lies in an area with a non-negative index, and the card was not dismissed.
        return locationHelper != null && settings.citymapperEnabled.get()
                && station != null
                && GeoUtils.getAreaIndex(station.latitude, station.longitude) >= 0
                && !settings.isDismissed("search_results");
    }

    private void loadProviders() {
        EnumSet<Timetable.Provider> providerSet = settings.getProviders();
        providers = new Timetable.Provider[providerSet.size()];
        // Copies the set into an array sized to match, in the set's iteration order.
        providerSet.toArray(providers);
    }

    final ResultsAdapter getResultsAdapter() {
        // Returns null before the first result, when no adapter is set. Otherwise it unwraps the
        // header wrapper added by the ListView.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) listView.getAdapter();
        return adapter == null ? null : (ResultsAdapter) adapter.getWrappedAdapter();
    }

    /**
     * Example: category_filter "FR" and max_transfers 1 give "<train filter>: FR" and
     * "<transfers>: 1" on two lines. An empty filter and any negative transfer count count as
     * unset, and with both unset the result is null.
     */
    final String getFilterSummary() {
        String trainFilter = settings.getString("category_filter", "");
        int maxTransfers = settings.getInt("max_transfers", -1);
        if (!trainFilter.isEmpty() || maxTransfers >= 0) {
            StringBuilder sb = new StringBuilder();

            if (!trainFilter.isEmpty()) {
                sb.append(getString(R.string.train_filter));
                sb.append(": ");
                sb.append(trainFilter);
            }

            if (maxTransfers >= 0) {
                if (sb.length() > 0) {
                    sb.append('\n');
                }
                sb.append(getString(R.string.transfers_number));
                sb.append(": ");
                sb.append(String.valueOf(maxTransfers));
            }
            return sb.toString();
        }
        return null;
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Only logs the fix age in whole seconds: a fix taken 90500 ms ago logs 90.
        Log.d("OrarioTreni", "new location age = " + ((System.currentTimeMillis() - location.getTime()) / 1000));
    }

    public final void disableBlablacar() {
        // The settings change is stored before loadProviders runs, so the array matches the set
        // without BlaBlaCar when the search restarts.
        if (isAdded()) {
            settings.blablacarState.set("disabled");
            EnumSet<Timetable.Provider> providerSet = settings.getProviders();
            providerSet.remove(Timetable.Provider.BLABLACAR);
            settings.setProviders(providerSet);
            loadProviders();

            restartSearchLoader(false);
            Analytics.trackEvent("BlaBlaCar", "disabled", "X");
        }
    }

    @Override
    public final void onBannerResult(BlaBlaCarBannerResult result) {
        // Adds BlaBlaCar to the stored providers, marks it enabled and then searches again with
        // BlaBlaCar requested.
        if (isAdded()) {
            EnumSet<Timetable.Provider> providerSet = settings.getProviders();
            providerSet.add(Timetable.Provider.BLABLACAR);
            settings.setProviders(providerSet);
            loadProviders();

            settings.blablacarState.set("enabled");

            // search from the nearest date with BlaBlaCar rides when the current date does not fit it
            if (result != null && result.nearest != null && (result.nearest.isBefore(date) || !result.nearest.isBefore(date.withFieldAdded(org.joda.time.DurationFieldType.days(), 3)))) {
                date = result.nearest.withTime(result.nearest.getHourOfDay(), 0, 0, 0);
            }

            // Requests BlaBlaCar results. This is the only call that passes true.
            restartSearchLoader(true);
            Analytics.showMessage(getActivity(), R.string.blablacar, R.string.blablacar_enabled_message, null);
        }
    }

    @Override
    public final void onMenuAction(ContextMenuPopup popup, int action) {
        // The menu was built from the results shown then; a search ended since may have left none.
        boolean hasResponse = searchResult != null && searchResult.response != null;
        // Actions 0 to 5: nearest solution, starred searches, save, user guide, row type, store
        // page. Any other value does nothing.
        switch (action) {
            case 0:
                if (hasResponse) {
                    Analytics.showNearestSolution(getActivity(), searchResult.response.solutions, departure, arrival, date);
                }
                break;

            case 1:
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.starred)
                        .setItems(R.array.starred_search_types, new StarredSearchListener(this))
                        .show();
                break;

            case 2:
                if (hasResponse) {
                    showSaveDialog(date, searchResult.response.solutions, false);
                }
                break;

            case 3:
                UserGuide.start(getActivity(), "timetables_results");
                break;

            case 4:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.solutionsRowType);
                // The current row type from settings is preselected in the dialog.
                builder.setSingleChoiceItems(getResources().getStringArray(R.array.solutionRowTypes), settings.getRowType(), rowTypeListener);
                builder.show();
                break;

            case 5:
                // When no app can open the store link, a message is shown instead.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=PRO_APP_ID&referrer=utm_source%3Dorario_treni_lite"));
                    startActivity(intent);
                    Analytics.trackEvent("Premium", "Go PRO", "remove-ads");
                } catch (Exception e) {
                    Analytics.showMessage(getActivity(), 0, R.string.removed_ads_buy_pro, null);
                }
                break;
        }
    }

    final void showSaveDialog(DateTime date, ArrayList<Solution> solutions, boolean isReturn) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Any open dialog with the same tag is removed in the same transaction, so at most one is
        // shown. The back stack entry lets Back close it.
        Fragment prev = getFragmentManager().findFragmentByTag("saveDialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        DialogFragment dialog = SaveTimetableDialog.newInstance(departure, arrival, date, solutions, isReturn);
        dialog.show(ft, "saveDialog");
    }

    /**
     * restartLoader drops the current loader 0 and starts a new search with these arguments.
     */
    private void restartSearchLoader(boolean showBlaBlaCar) {
        Bundle args = new Bundle();
        args.putBoolean("showBlaBlaCar", showBlaBlaCar);
        getLoaderManager().restartLoader(0, args, searchLoaderCallbacks);
    }
}
