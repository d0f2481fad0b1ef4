/*
 * Shows one train's route as a list. A loader, driven through loaderCallbacks, supplies the
 * TrainRouteResult that onRouteLoaded reads from routeResult. onRouteLoaded records the train as a
 * StarredTrain, posts a TrainLoadedEvent on the app bus, builds a flat item list with
 * buildRouteItems for the RouteAdapter, and repeats any realtime card in the header.
 * Pull-to-refresh and the refresh menu item both restart loader 0. Row and footer clicks reach
 * onClick, dispatched by view id, while onMenuAction handles numbered actions from a
 * ContextMenuPopup.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import app.common.util.helpers.Analytics;
import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.adapters.EmptyItem;
import org.elvarix.orariotreni.app.adapters.HelpItem;
import org.elvarix.orariotreni.app.adapters.NoteItem;
import org.elvarix.orariotreni.app.adapters.PaddingItem;
import org.elvarix.orariotreni.app.adapters.PartialRouteItem;
import org.elvarix.orariotreni.app.adapters.RouteAdapter;
import org.elvarix.orariotreni.app.adapters.SectionHeader;
import org.elvarix.orariotreni.app.adapters.TrainChooserAdapter;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.app.events.RefreshEvent;
import org.elvarix.orariotreni.app.events.TrainLoadedEvent;
import org.elvarix.orariotreni.app.pro.activities.StationDetails;
import org.elvarix.orariotreni.app.services.TrainNotificationService;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.app.views.GuaranteedPopup;
import org.elvarix.orariotreni.model.Realtime;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Stop;
import org.elvarix.orariotreni.model.Train;
import org.elvarix.orariotreni.model.TrainName;
import org.elvarix.treni_lite.R;

public class TrainRouteFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, View.OnLongClickListener, DetailsMenuListener {
    private ListView listView;
    ViewGroup headerInfo;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Null until a route has loaded. It stays null after a load when no saved entry exists and the
     * train has no agency.
     */
    StarredTrain starredTrain;
    /**
     * Read from the "solution" argument in onCreate, and may be null. It becomes the first list
     * item only when buyable, and is passed to the purchase flow by the buy button.
     */
    Solution solution;
    AppPreferences prefs;
    /**
     * Read by onRouteLoaded, getTrain, sharing, support mail and pinning; getTrain returns null
     * while it is unset.
     */
    TrainRouteResult routeResult;

    boolean searching;      // true while a search is in progress
    /**
     * realtimeIndex is recomputed on each load. trainIndex starts at -1 and is carried across
     * recreation through the saved state bundle.
     */
    int realtimeIndex = -1, trainIndex = -1;

    /**
     * Holds the support button. It is added as a non-selectable list footer and starts hidden.
     */
    View footer;

    /**
     * Each handler is created once per fragment instance and given this fragment, so it can reach
     * its fields and methods.
     */
    private final AbsListView.OnScrollListener scrollListener = new ScrollHandler(this);
    private final DetailsMenuListener menuListener = new MenuActionHandler(this);
    private final View.OnClickListener menuButtonListener = new MenuButtonHandler(this);

    /**
     * The click listener receives the same list the adapter shows, so a picked row position
     * indexes the matching train; cancelling goes to a separate listener.
     */
    void showTrainChooser(List trains) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.choose_train)
                .setAdapter(new TrainChooserAdapter(getActivity(), trains), new TrainChooserClickListener(this, trains))
                .setOnCancelListener(new TrainChooserCancelListener(this))
                .show();
    }

    /**
     * Builds the row order: solution or empty slot, optional help, train name, realtime or
     * padding, optional note, optional partial-route notice, header, stops, padding, trailing
     * empty item. Example: a buyable solution, help off, a train with 3 stops, no realtime, no
     * platforms and not partial gives [solution, TrainName, PaddingItem, SectionHeader, stop,
     * stop, stop, PaddingItem, EmptyItem], which is 9 items.
     */
    static List<Object> buildRouteItems(Context context, Solution solution, Train train, String platforms, boolean showHelp) {
        List<Object> items = new ArrayList<>();
        // The first slot is always filled, either by the solution or by an EmptyItem, so a null or
        // unbuyable solution still yields a row at position 0.
        if (solution != null && solution.buyable) {
            items.add(solution);
        }
        else {
            items.add(new EmptyItem());
        }
        if (showHelp) {
            items.add(new HelpItem(context.getString(R.string.help_delays)));
        }
        if (train != null) {
            TrainName trainName = new TrainName();
            trainName.name = train.name;
            trainName.agency = train.agency;
            trainName.category = train.category;
            // With no stops, from, to and both times stay unset on the TrainName.
            if (train.stops != null && train.stops.size() > 0) {
                Stop first = train.stops.get(0);
                Stop last = train.stops.get(train.stops.size() - 1);
                trainName.from = first.station;
                trainName.departureTime = first.departureTime;
                trainName.to = last.station;
                trainName.arrivalTime = last.arrivalTime;
            }
            items.add(trainName);
        }
        Realtime realtime = train != null ? train.realtime : null;
        // The realtime card is shown only when it has something to show: departed, arrived,
        // cancelled, a nonzero error code, a non-empty subtitle or a departure alert. Otherwise a
        // padding row takes its place.
        if (realtime == null || (!realtime.departed && !realtime.arrived && !realtime.cancelled && realtime.errorCode == 0 && (realtime.subTitle == null || realtime.subTitle.length() <= 0) && !realtime.departureAlert())) {
            items.add(new PaddingItem(true));
        }
        else {
            items.add(realtime);
        }
        if (platforms != null) {
            items.add(new NoteItem(platforms));
        }
        // Stops, their header and the closing padding are added only when the train has at least
        // one stop.
        if (train != null && train.stops != null && train.stops.size() > 0) {
            if (train.partialRoute) {
                items.add(new PartialRouteItem(context.getString(R.string.partial_route_text)));
            }
            items.add(new SectionHeader(true));
            items.addAll(train.stops);
            items.add(new PaddingItem(true));
        }
        // A trailing EmptyItem is always appended, so the returned list is never empty.
        items.add(new EmptyItem());
        return items;
    }

    /**
     * Because a footer view is added, the ListView wraps the adapter in a HeaderViewListAdapter,
     * and this unwraps it to reach the RouteAdapter. The else branch covers an unwrapped adapter.
     */
    final RouteAdapter getRouteAdapter() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return (RouteAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        else {
            return (RouteAdapter) listView.getAdapter();
        }
    }

    void onRouteLoaded() {
        // Looks up a stored entry by train name and agency.
        starredTrain = StarredTrain.load(getActivity(), routeResult.train.name, routeResult.train.agency);
        // A new entry is created only when the train has an agency; otherwise starredTrain stays
        // null and nothing is saved.
        if (starredTrain == null && routeResult.train.agency != null) {
            starredTrain = new StarredTrain(routeResult.train.name, routeResult.train.category, routeResult.train.agency);
        }
        if (starredTrain != null) {
            // The timestamp and stop list are refreshed and saved even when the train is not
            // starred, so the entry also works as a recent-trains record.
            starredTrain.last = System.currentTimeMillis();
            starredTrain.stops = routeResult.train.stops;
            StarredTrain.save(starredTrain);
        }
        App.getBus().post(new TrainLoadedEvent(routeResult.train));
        // The "delays" preference controls the help row; the help button's OK handler in onClick
        // sets it to false.
        boolean showHelp = AppPreferences.getInstance(getActivity()).getBoolean("delays");
        // Platforms are passed as null here, so no note row appears from this path.
        List<Object> items = buildRouteItems(getActivity(), solution, routeResult.train, null, showHelp);
        getRouteAdapter().setItems(routeResult.train, items);
        // Records the position of the first Realtime item so the same card can be repeated in the
        // header; realtimeIndex is -1 when none is found.
        realtimeIndex = -1;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i) instanceof Realtime) {
                realtimeIndex = i;
                break;
            }
        }
        // Clears the header first so repeated loads do not stack realtime cards or keep an old one.
        headerInfo.removeAllViews();
        // show the realtime card in the header as well
        if (realtimeIndex >= 0) {
            // The header copy gets a card background and its vertical separator hidden, and uses
            // the current route style.
            View view = RouteAdapter.createRealtimeView(getActivity(), routeResult.train, routeResult.train.realtime, null, false, prefs.getRouteStyle());
            view.setBackgroundResource(R.drawable.bg_card);
            view.findViewById(R.id.vSeparator).setVisibility(View.GONE);
            headerInfo.addView(view);
        }
    }

    public final Train getTrain() {
        return routeResult != null ? routeResult.train : null;
    }

    @Override
    public final void onMenuAction(ContextMenuPopup popup, int action) {
        // Action codes are 0 share, 1 toggle star, 2 pick a widget and 10 open the user guide; any
        // other code does nothing.
        switch (action) {
            case 0: {
                Context context = getActivity();
                Train train = routeResult.train;
                // For category "RV" and name "2345" this gives "RV 2345", which replaces the "$1"
                // placeholder in every message variant.
                String trainName = train.category + " " + train.name;
                String message;
                if (train.realtime != null && train.realtime.cancelled) {
                    message = context.getString(R.string.share_train_cancelled);
                    message = message.replace("$1", trainName);
                }
                else if (train.realtime != null && train.realtime.departed) {
                    // A departed train with minutes of 0 or less gets the on-schedule text. With
                    // minutes 7, the delay text gets "7" in place of "$2".
                    if (train.realtime.minutes <= 0) {
                        message = context.getString(R.string.share_train_schedule);
                        message = message.replace("$1", trainName);
                    }
                    else {
                        message = context.getString(R.string.share_train_delay);
                        message = message.replace("$1", trainName);
                        message = message.replace("$2", String.valueOf(train.realtime.minutes));
                    }
                }
                else {
                    message = context.getString(R.string.share_train_nodelay);
                    message = message.replace("$1", trainName);
                }
                // The last checkpoint time and place are appended only when a non-empty checkpoint
                // location exists.
                if (train.realtime != null && train.realtime.checkpointLocation != null && !train.realtime.checkpointLocation.isEmpty()) {
                    message += ". " + context.getString(R.string.last_checkpoint) + ": " + train.realtime.checkpointTime + " " + train.realtime.checkpointLocation;
                }
                // The shared link includes an agency path segment only when the agency is
                // non-empty.
                if (train.agency != null && !train.agency.isEmpty()) {
                    message += " http://railinfo.example/treno/" + train.agency + "/" + train.name;
                }
                else {
                    message += " http://railinfo.example/treno/" + train.name;
                }
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_TEXT, message);
                context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
                Analytics.trackEvent("Social", "Share train", null);
                break;
            }
            case 1:
                // Flips and saves the star flag, then the toast reports the new state. This relies
                // on starredTrain having been set by a load.
                starredTrain.starred = !starredTrain.starred;
                StarredTrain.save(starredTrain);
                int text = starredTrain.starred ? R.string.added_to_starred : R.string.removed_from_starred;
                Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                try {
                    // Queries a widget content provider. When that provider is absent, query can
                    // return null, and the resulting exception is handled by the catch, which
                    // shows the widget ad instead.
                    Uri uri = Uri.parse("content://railwidget.provider.example/trains");
                    Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);
                    // names and ids are parallel arrays sized from the row count, so entry i of
                    // each describes the same widget.
                    String names[] = new String[cursor.getCount()];
                    final int ids[] = new int[names.length];
                    int index = 0;
                    while (cursor.moveToNext()) {
                        String name = cursor.getString(cursor.getColumnIndex("title"));
                        // An empty or missing title falls back to "category name" built from the
                        // row's other columns.
                        if (name == null || name.length() <= 0) {
                            name = cursor.getString(cursor.getColumnIndex("category")) + " " + cursor.getString(cursor.getColumnIndex("name"));
                        }
                        names[index] = name;
                        if (names[index] == null) names[index] = "";
                        ids[index] = cursor.getInt(cursor.getColumnIndex("wid"));
                        index++;
                    }
                    cursor.close();
                    // With no widget rows the user is told a widget is required, and no dialog
                    // opens.
                    if (names.length == 0) {
                        Analytics.showMessage(getActivity(), 0, R.string.widget_train_required, null);
                    }
                    else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle("Widget")
                                .setItems(names, new WidgetPickListener(this, ids))
                                .show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    AdBannerManager.showWidgetAd(getActivity());
                }
                break;
            case 10:
                UserGuide.start(getActivity(), "train_details");
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedState) {
        super.onActivityCreated(savedState);
        // Rebuilds the options menu so the refresh item matches the restored searching flag.
        // initLoader reuses an existing loader 0 after recreation instead of starting a new fetch.
        getActivity().supportInvalidateOptionsMenu();
        getLoaderManager().initLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.vItem: {
                // The row's tag holds its adapter position, and the item there is expected to be a
                // Stop.
                int index = (int) view.getTag();
                Stop stop = (Stop) getRouteAdapter().getItem(index);
                Intent intent = new Intent(getActivity(), StationDetails.class);
                intent.putExtra("station_name", stop.station);
                startActivity(intent);
                break;
            }
            case R.id.btSupport: {
                String text = "";
                if (routeResult != null && routeResult.train != null) {
                    // The support mail is prefilled with the train's description when a route has
                    // loaded, and is empty otherwise.
                    text = "Treno: " + routeResult.train.toString() + "\n\n";
                }
                ContactsFragment.sendEmail(getContext(), text, null);
                break;
            }
            case R.id.btHelpOk: {
                // Turns the help preference off so later loads omit the row, then removes the row
                // at the position stored in the button's tag.
                AppPreferences.getInstance(view.getContext()).putBoolean("delays", false);
                int pos = (int) view.getTag();
                AdBannerManager.removeItem(listView, pos, getRouteAdapter());
                break;
            }
            case R.id.btMenu: {
                // Builds the popup with item ids 0 for share and 1 for alarm. The alarm item is
                // added only when alarms are available, and the popup's listener is menuListener,
                // not this fragment.
                MenuBuilder menu = new MenuBuilder(getActivity());
                menu.add(0, 0, 0, R.string.share).setIcon(R.drawable.ic_share_light);
                if (Analytics.alarmAvailable()) {
                    menu.add(0, 1, 1, R.string.alarm).setIcon(R.drawable.ic_alarm_light);
                }
                ContextMenuPopup popup = new ContextMenuPopup(view.getContext(), menu, view);
                popup.setTag(view.getTag());
                popup.setForceShowIcon(true);
                popup.setMenuListener(menuListener);
                popup.show();
                break;
            }
            case R.id.btPin: {
                // After posting the notification, the help message appears only before Android N
                // and only once, because the preference flag is cleared right after it is shown.
                TrainNotificationService.showTrainNotification(getContext(), routeResult.train, false, 0);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && prefs.pinNotificationHelp.get()) {
                    Context context = getContext();
                    Analytics.showMessage(context, R.string.help, R.string.pin_notification_help, null);
                    prefs.pinNotificationHelp.set(false);
                }
                Analytics.trackEvent("Train", "Pin Notification", null);
                break;
            }
            case R.id.btBuy: {
                // The purchase uses the departure and arrival strings from the fragment arguments.
                // The tracking call records the test value and variant "B" or "A".
                SearchResultsFragment.startPurchase(getContext(), solution, null, false, getArguments().getString("departure"), getArguments().getString("arrival"));
                Analytics.trackTestEvent("Tickets Test", "buy-button-click", "details", prefs.ticketsTestValue.get(), prefs.ticketsTestVariant.get() ? "B" : "A");
                break;
            }
            case R.id.btGuaranteed: {
                String message = getContext().getString(R.string.guaranteed_train);
                // The button's tag carries the URL shown in the guaranteed-train popup.
                String url = (String) view.getTag();
                GuaranteedPopup popup = new GuaranteedPopup(view, message, url);
                popup.show();
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Restores state only on recreation; a fresh fragment keeps searching false and trainIndex
        // -1.
        if (savedState != null) {
            searching = savedState.getBoolean("searching");
            trainIndex = savedState.getInt("trainIndex");
        }
        solution = getArguments().getParcelable("solution");
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.train_route, menu);
        MenuItem refresh = menu.findItem(R.id.refresh);
        // While searching, the refresh item shows a progress bar inflated with the action bar's
        // themed context so it matches the bar. Otherwise its action view is cleared, and the
        // plain icon returns.
        if (searching) {
            AppCompatActivity activity = (AppCompatActivity) getActivity();
            if (activity != null) {
                ActionBar actionBar = activity.getSupportActionBar();
                if (actionBar != null) {
                    LayoutInflater themedInflater = LayoutInflater.from(actionBar.getThemedContext());
                    MenuItemCompat.setActionView(refresh, themedInflater.inflate(R.layout.action_progressbar, null));
                }
            }
        }
        else {
            MenuItemCompat.setActionView(refresh, null);
        }
        // The R.id.menu item uses an action view, and its clicks go to menuButtonListener rather
        // than onOptionsItemSelected.
        View button = MenuItemCompat.getActionView(menu.findItem(R.id.menu));
        button.setOnClickListener(menuButtonListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View layout = inflater.inflate(R.layout.fragment_route, null);

        listView = (ListView) layout.findViewById(R.id.list);
        headerInfo = (ViewGroup) layout.findViewById(R.id.vHeaderInfo);

        prefs = AppPreferences.getInstance(getActivity());

        footer = inflater.inflate(R.layout.footer_route, null);
        footer.findViewById(R.id.btSupport).setOnClickListener(this);
        footer.setVisibility(View.GONE);

        // Lets buttons inside rows take focus and clicks instead of the whole row swallowing them.
        listView.setItemsCanFocus(true);
        listView.setDividerHeight(0);
        listView.setOnScrollListener(scrollListener);
        // The footer is added before setAdapter, which older platforms require; it also causes the
        // adapter wrapping that getRouteAdapter undoes.
        listView.addFooterView(footer, null, false);
        // The adapter starts with no items, and this fragment receives both click and long-click
        // callbacks from it.
        listView.setAdapter(new RouteAdapter(getActivity(), null, this, this, prefs.getRouteStyle()));

        swipeRefresh = (SwipeRefreshLayout) layout.findViewById(R.id.swipeContainer);
        swipeRefresh.setOnRefreshListener(this);
        swipeRefresh.setColorScheme(R.color.theme_green, R.color.theme_blue, R.color.theme_orange, R.color.theme_red);

        return layout;
    }

    @Override
    public boolean onLongClick(View view) {
        // Consumes every long click without acting, so no further long-click handling follows.
        return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Refresh restarts loader 0 and tells bus listeners through a RefreshEvent. Every item
        // returns true, including ones not handled here.
        if (item.getItemId() == R.id.refresh) {
            getLoaderManager().restartLoader(0, null, loaderCallbacks);
            App.getBus().post(new RefreshEvent());
        }
        return true;
    }

    @Override
    public void onPause() {
        App.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onRefresh() {
        // Swipe refresh restarts the same loader but posts no RefreshEvent.
        getLoaderManager().restartLoader(0, null, loaderCallbacks);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering in onResume and unregistering in onPause limits bus events to the time the
        // fragment is in the foreground.
        App.getBus().register(this);
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        // Stored under the same keys that onCreate reads back.
        savedState.putBoolean("searching", searching);
        savedState.putInt("trainIndex", trainIndex);
        super.onSaveInstanceState(savedState);
    }

    /**
     * Assigned at construction, so it is already set when onActivityCreated and the refresh
     * handlers pass it to the LoaderManager.
     */
    private LoaderManager.LoaderCallbacks<TrainRouteResult> loaderCallbacks = new RouteLoaderCallbacks(this);
}
