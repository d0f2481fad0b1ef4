/*
 * Drives a train timetable search screen. A form header holds the stations, the outward and return
 * date-times, the trip type, the search span and the kind of solutions, and a list below it shows
 * recent searches, starred trains and starred stations. Click and picker listeners are static
 * nested classes that keep the fragment and write straight into its package-visible fields
 * (stationFrom, stationTo, outwardDateTime, returnDateTime), then refresh the labels with
 * updateOutwardDate or updateReturnDate. Every search goes through the static search method, which
 * builds an argument Bundle and shows the results either in an embedded child fragment (two-pane
 * layout) or in SearchResultsActivity. The list is filled by loader 0, which is restarted on each
 * resume and after any change to saved items. Long-pressing a row starts an action mode whose tag
 * carries the item to delete or star.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.SwitchCompat;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.OvershootInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormatSymbols;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import org.joda.time.DateTime;
import org.joda.time.DurationFieldType;
import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.app.adapters.TimetableAdapter;
import org.elvarix.orariotreni.app.data.NearbyStations;
import org.elvarix.orariotreni.app.db.RecentSearch;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.utils.AdUnits;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.ResetLongClickListener;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.app.views.SynchronizedListContainer;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.orariotreni.model.Timetable;
import org.elvarix.treni_lite.R;

/**
 * The fragment is passed as its own callback to the loader manager, the action mode, the three
 * header spinners and the overflow popup.
 */
public class TimetableFragment extends Fragment implements LoaderManager.LoaderCallbacks, ActionMode.Callback, AdapterView.OnItemSelectedListener, DetailsMenuListener {
    @Override
    public void onPause() {
        // The banner is paused through the static helper with adContainer; the instance field is
        // checked only as a guard that a manager was built in onCreate.
        if (adBannerManager != null)
            AdBannerManager.pause(adContainer);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (adBannerManager != null)
            AdBannerManager.resume(adContainer);
        // Loader 0 is restarted on every resume, so the recent and starred rows are rebuilt
        // whenever the user comes back from another screen, not only on the first start.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Date-times are stored as epoch milliseconds and rebuilt in onCreate with new
        // DateTime(long), which uses the default time zone. Station names may be null and come
        // back as null.
        outState.putLong("outwardDate", outwardDateTime.getMillis());
        outState.putLong("returnDate", returnDateTime.getMillis());
        outState.putString("departure", stationFrom);
        outState.putString("arrival", stationTo);
        // These flags survive recreation: the two-pane results panel keeps its visibility, and the
        // one-time scroll to the starred rows is not repeated.
        outState.putBoolean("fragmentVisible", fragmentVisible);
        outState.putBoolean("starredLoaded", starredLoaded);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // LoadStarredTask keeps only the application context, so it may run on this plain thread
        // beyond the fragment's lifetime. getActivity() is non-null at this point in the
        // lifecycle.
        ThemedActivity.setActivityTitle(getActivity(), R.string.menu_search_timetable);
        new Thread(new LoadStarredTask(this)).start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 0 is the results activity started by search(). The list is reloaded on return
        // whatever the resultCode.
        if (requestCode == 0) {
            reload();
        }
        // Requests 4 and 5 come from PlaceClickListener. The picked name replaces the departure or
        // the arrival, and the list scrolls back to position 0, where the form header sits.
        if (requestCode == 4 && resultCode == Activity.RESULT_OK) {
            stationFrom = data.getStringExtra("station");
            btDeparture.setText(stationFrom);
            listView.smoothScrollToPosition(0, 0);
        }
        if (requestCode == 5 && resultCode == Activity.RESULT_OK) {
            stationTo = data.getStringExtra("station");
            btArrival.setText(stationTo);
            listView.smoothScrollToPosition(0, 0);
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each listener field is built once per fragment instance and holds this fragment.
     * onCreateView attaches them to the views every time the view hierarchy is created.
     */
    private AbsListView.OnScrollListener scrollListener = new ScrollListener(this);

    private View.OnClickListener onMenuClick = new MenuClickListener(this);

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Position 1 of the trip-type spinner is the round trip, and only then is the return date
        // row shown. SearchClickListener and RowClickListener use the same position to decide
        // whether a return date is sent.
        if (parent == spRoundTrip) {
            returnDateRow.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
        }
        if (parent == spAllSolutions) {
            // The spinner position is mapped back to the enum constant whose position field
            // matches, and that constant's name is stored under solutions_type. onCreateView reads
            // it back through prefs.getSolutionsType().
            for (Timetable.SolutionsType type : Timetable.SolutionsType.values()) {
                if (type.position == position) {
                    prefs.putString("solutions_type", type.name());
                }
            }
        }
        if (parent == spInterval) {
            // Span positions 0..3 stand for 3, 6, 12 and 24 hours. For example, picking position 1
            // stores 6, and onCreateView turns a stored 6 back into position 1.
            int intervals[] = new int[]{3, 6, 12, 24};
            prefs.putInt("search_span", intervals[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public Loader<SearchData> onCreateLoader(int id, Bundle args) {
        // The three starred flags are read once, when the loader is created. A change in the
        // options dialog therefore needs reload(), which restarts the loader and calls this method
        // again with the new values.
        return new SearchLoader(getActivity(), prefs.starredSearches.get(), prefs.starredTrains.get(), prefs.starredStations.get());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        SearchData searchData = (SearchData) data;
        TimetableAdapter adapter = getAdapter();
        boolean showSearches = prefs.starredSearches.get();
        prefs.starredTrains.get();
        prefs.starredStations.get();
        // The adapter receives the loaded recent searches, starred trains and starred stations,
        // together with the starredSearches flag read just above.
        adapter.setData(searchData.recentSearches, showSearches, searchData.starredTrains, searchData.starredStations);

        // The scroll happens only on the first load of this fragment (starredLoaded still false),
        // only when the scrollToStarred option is on, and only on API Honeycomb or later. It is
        // posted with a 500 ms delay through a Handler made on the calling thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && !starredLoaded && prefs.scrollToStarred.get()) {
            new Handler().postDelayed(new ScrollToTopTask(this), 500);
        }
        // Set after every load, so later reloads from resume, deletions or option changes never
        // scroll again. The flag is also saved in onSaveInstanceState.
        starredLoaded = true;
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    /**
     * These picker listeners are package-visible so that DateClickListener and TimeClickListener
     * can hand them to the dialogs they open.
     */
    DatePickerDialog.OnDateSetListener onDateSet = new DateSetListener(this);
    com.android.datetimepicker.date.DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerListener(this);
    com.android.datetimepicker.time.TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerListener(this);
    private DialogInterface.OnClickListener onDialogClick = new DialogClickListener(this);

    private View.OnClickListener onDateClick = new DateClickListener(this);

    private View.OnClickListener onResetClick = new ResetClickListener(this);

    private View.OnClickListener onTimeClick = new TimeClickListener(this);

    private View.OnClickListener onReverseClick = new ReverseClickListener(this);

    private View.OnClickListener onPlaceClick = new PlaceClickListener(this);

    private View.OnClickListener onSearchClick = new SearchClickListener(this);

    private View.OnClickListener onOptionsClick = new OptionsClickListener(this);

    /**
     * Position 0 opens the starred-items options and position 1 opens the help guide. These match
     * the order in which MenuClickListener adds its two items.
     */
    @Override
    public void onMenuAction(ContextMenuPopup popup, int position) {
        switch (position) {
            case 0:
                AlertDialog dialog = new AlertDialog.Builder(getContext())
                        .setTitle(R.string.starred_options)
                        .setPositiveButton(android.R.string.ok, onDialogClick)
                        .setView(R.layout.dialog_starred_options)
                        .create();
                // The dialog is shown before the switches are looked up. AlertDialog installs the
                // view given to setView(int) when it is shown, so findViewById would find nothing
                // before that.
                dialog.show();
                SwitchCompat cbStarredSearches = (SwitchCompat) dialog.findViewById(R.id.cbStarredSearches);
                SwitchCompat cbStarredTrains = (SwitchCompat) dialog.findViewById(R.id.cbStarredTrains);
                SwitchCompat cbStarredStations = (SwitchCompat) dialog.findViewById(R.id.cbStarredStations);
                SwitchCompat cbScroll = (SwitchCompat) dialog.findViewById(R.id.cbScroll);
                // The scroll switch is hidden below Honeycomb, matching onLoadFinished, which
                // never scrolls on those versions.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) cbScroll.setVisibility(View.GONE);
                cbStarredSearches.setChecked(prefs.starredSearches.get());
                cbStarredTrains.setChecked(prefs.starredTrains.get());
                cbStarredStations.setChecked(prefs.starredStations.get());
                cbScroll.setChecked(prefs.scrollToStarred.get());
                break;
            case 1:
                UserGuide.start(getActivity(), "timetables_search");
                break;
        }
    }

    private View.OnClickListener onItemClick = new RowClickListener(this);

    private View.OnLongClickListener onItemLongClick = new RowLongClickListener(this);

    private AdBannerManager adBannerManager;
    private ViewGroup adContainer;
    /**
     * False until the first load finishes. It keeps the scroll to the starred rows a one-time step
     * per fragment, including across recreation.
     */
    private boolean starredLoaded;

    /**
     * Outward and return departure date-times. setDate, setTime and ResetClickListener keep
     * outwardDateTime from coming after returnDateTime by moving the other value along.
     */
    DateTime outwardDateTime, returnDateTime;
    ListView listView;
    AppPreferences prefs;
    private TextView btDate, btTime;
    TextView btDateR, btTimeR;
    private Spinner spInterval, spAllSolutions;
    Spinner spRoundTrip;
    /**
     * Chosen station names, null until set. search() treats null and empty in the same way.
     */
    String stationTo, stationFrom;
    private View btOptions;
    View fragmentContainer;
    /**
     * True once search() has opened the two-pane results panel. While it is true,
     * onCreateOptionsMenu adds no menu.
     */
    boolean fragmentVisible;
    TextView btDeparture, btArrival;
    private View returnDateRow;
    SynchronizedListContainer syncContainer;
    View btSearch;
    ActionMode actionMode;
    /**
     * True when the layout has a fragmentContainer, meaning the results appear beside the form
     * instead of in SearchResultsActivity.
     */
    boolean twoPane;

    final void updateOutwardDate() {
        // Joda months run from 1 to 12, while getShortMonths is indexed from 0, hence the -1. For
        // example, 5 March gives "05 Mar" under an English locale.
        String date = String.format("%02d %s", outwardDateTime.getDayOfMonth(), DateFormatSymbols.getInstance().getShortMonths()[outwardDateTime.getMonthOfYear() - 1]);
        btDate.setText(date);
        String time = String.format("%02d:%02d", outwardDateTime.getHourOfDay(), outwardDateTime.getMinuteOfHour());
        btTime.setText(time);
        // Only the date goes into the content description that screen readers speak.
        btDate.setContentDescription(getString(R.string.outward_date_time) + ": " + date);
    }

    /**
     * Applies a picked time to the return value when the tag is return_time, and to the outward
     * value for any other non-null tag; a null tag changes nothing. The result always falls on the
     * whole hour, because of withTime(hourOfDay, 0, 0, 0). Example: outward and return both on one
     * day, return at 18:00. Picking outward hour 20 gives outward 20:00, which is after 18:00, so
     * the return becomes 20:00 as well.
     */
    static void setTime(TimetableFragment fragment, String tag, int hourOfDay, int minute) {
        if (tag != null) {
            if (tag.equals("return_time")) {
                fragment.returnDateTime = fragment.returnDateTime.withTime(hourOfDay, 0, 0, 0);
                fragment.updateReturnDate();
                // the outward trip never comes after the return trip
                if (fragment.returnDateTime.isBefore(fragment.outwardDateTime)) {
                    fragment.outwardDateTime = fragment.returnDateTime;
                    fragment.updateOutwardDate();
                }
            } else {
                fragment.outwardDateTime = fragment.outwardDateTime.withTime(hourOfDay, 0, 0, 0);
                fragment.updateOutwardDate();
                if (fragment.outwardDateTime.isAfter(fragment.returnDateTime)) {
                    fragment.returnDateTime = fragment.outwardDateTime;
                    fragment.updateReturnDate();
                }
            }
        }
    }

    /**
     * Applies a picked calendar day, with the same rule as setTime for keeping the two values in
     * order. monthOfYear is 1-based as in Joda. The tag is dereferenced without a null check, so
     * callers must always pass one. Example: outward 12 May, return 14 May, new outward day 20
     * May. The outward value is then after the return, so the return becomes exactly the outward
     * date-time, 20 May at the outward hour.
     */
    static void setDate(TimetableFragment fragment, String tag, int year, int monthOfYear, int dayOfMonth) {
        if (tag.equals("return_date")) {
            fragment.returnDateTime = fragment.returnDateTime.withDate(year, monthOfYear, dayOfMonth);
            fragment.updateReturnDate();
            if (fragment.returnDateTime.isBefore(fragment.outwardDateTime)) {
                fragment.outwardDateTime = fragment.returnDateTime;
                fragment.updateOutwardDate();
            }
        } else {
            fragment.outwardDateTime = fragment.outwardDateTime.withDate(year, monthOfYear, dayOfMonth);
            fragment.updateOutwardDate();
            if (fragment.outwardDateTime.isAfter(fragment.returnDateTime)) {
                fragment.returnDateTime = fragment.outwardDateTime;
                fragment.updateReturnDate();
            }
        }
    }

    // dateOption 1..4 means yesterday, two days ago, tomorrow and the day after tomorrow;
    // other values besides 0 use the dates chosen in the form
    static void search(TimetableFragment fragment, String departure, String arrival, int dateOption, boolean roundTrip, DateTime date) {
        // Both station names must be non-empty; otherwise only a toast asking for them is shown
        // and nothing starts.
        if (departure != null && departure.length() != 0 && arrival != null && arrival.length() != 0) {
            Bundle args = new Bundle();
            args.putString("departure", departure);
            args.putString("arrival", arrival);
            // An explicit date takes priority over dateOption; RowClickListener passes one for
            // searches saved with a time or a date-time.
            if (date != null) {
                args.putLong("date", date.getMillis());
            } else {
                switch (dateOption) {
                    // Option 0 adds no date key at all to the arguments.
                    case 0:
                        break;
                    case 1: {
                        // Relative days keep the current hour and drop the minutes. For example,
                        // at 14:37, option 3 gives tomorrow at 14:00.
                        DateTime day = new DateTime().withFieldAdded(DurationFieldType.days(), -1);
                        args.putLong("date", day.withTime(day.getHourOfDay(), 0, 0, 0).getMillis());
                        break;
                    }
                    case 2: {
                        DateTime day = new DateTime().withFieldAdded(DurationFieldType.days(), -2);
                        args.putLong("date", day.withTime(day.getHourOfDay(), 0, 0, 0).getMillis());
                        break;
                    }
                    case 3: {
                        DateTime day = new DateTime().withFieldAdded(DurationFieldType.days(), 1);
                        args.putLong("date", day.withTime(day.getHourOfDay(), 0, 0, 0).getMillis());
                        break;
                    }
                    case 4: {
                        DateTime day = new DateTime().withFieldAdded(DurationFieldType.days(), 2);
                        args.putLong("date", day.withTime(day.getHourOfDay(), 0, 0, 0).getMillis());
                        break;
                    }
                    default:
                        // For the form's dates, date always carries the outward value, and date_r
                        // is added only for a round trip, so a one-way search carries just date.
                        args.putLong("date", fragment.outwardDateTime.getMillis());
                        if (roundTrip) {
                            args.putLong("date_r", fragment.returnDateTime.getMillis());
                        }
                        break;
                }
            }
            // In two-pane mode the results replace whatever sits in fragmentContainer under the
            // tag searchResults. commitAllowingStateLoss does not throw when it runs after the
            // state has been saved, but such a transaction can be lost on recreation.
            if (fragment.twoPane) {
                AdBannerManager.showFragmentContainer(fragment.syncContainer, fragment.fragmentContainer);
                fragment.fragmentVisible = true;
                FragmentManager fm = fragment.getChildFragmentManager();
                SearchResultsFragment results = new SearchResultsFragment();
                results.setArguments(args);
                fm.beginTransaction().replace(R.id.fragmentContainer, results, "searchResults")
                        .commitAllowingStateLoss();
            } else {
                Intent intent = new Intent(fragment.getActivity(), SearchResultsActivity.class);
                intent.putExtras(args);
                // Request code 0 makes onActivityResult reload the list when the results screen
                // closes.
                fragment.startActivityForResult(intent, 0);
            }
        } else {
            Toast.makeText(fragment.getActivity(), R.string.insert_departure_arrival, Toast.LENGTH_SHORT).show();
        }
    }

    final void updateReturnDate() {
        String date = String.format("%02d %s", returnDateTime.getDayOfMonth(), DateFormatSymbols.getInstance().getShortMonths()[returnDateTime.getMonthOfYear() - 1]);
        btDateR.setText(date);
        String time = String.format("%02d:%02d", returnDateTime.getHourOfDay(), returnDateTime.getMinuteOfHour());
        btTimeR.setText(time);
        btDateR.setContentDescription(getString(R.string.return_date_time) + ": " + date);
    }

    /**
     * In the single-pane layout the list has a header view, so ListView wraps the adapter in a
     * HeaderViewListAdapter. Unwrapping it returns the TimetableAdapter in both layouts.
     */
    final TimetableAdapter getAdapter() {
        TimetableAdapter adapter;
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter instanceof HeaderViewListAdapter) {
            adapter = (TimetableAdapter) ((HeaderViewListAdapter) listAdapter).getWrappedAdapter();
        } else {
            adapter = (TimetableAdapter) listAdapter;
        }
        return adapter;
    }

    final void reload() {
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The row item was put on the mode as its tag in onCreateActionMode, so the action applies
        // to the item that was long-pressed.
        Object data = mode.getTag();
        if (data instanceof RecentSearch) {
            RecentSearch search = (RecentSearch) data;
            switch (item.getItemId()) {
                case R.id.delete:
                    RecentSearch.delete(search);
                    break;
                case R.id.starred:
                    // The starred flag of a recent search is toggled and saved at once.
                    search.starred = !search.starred;
                    RecentSearch.save(search);
                    break;
            }
        } else if (data instanceof StarredTrain) {
            StarredTrain train = (StarredTrain) data;
            switch (item.getItemId()) {
                case R.id.delete:
                    StarredTrain.delete(train);
                    break;
            }
        } else if (data instanceof StarredStation) {
            StarredStation station = (StarredStation) data;
            switch (item.getItemId()) {
                case R.id.delete:
                    StarredStation.delete(station);
                    break;
            }
        }
        // Every action reloads the list and closes the mode; closing it calls onDestroyActionMode,
        // which clears the row selection.
        reload();
        mode.finish();

        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // RowLongClickListener marks the row before the mode starts. For an item of any other
        // kind, handled stays false and the mode is not started.
        Object data = getAdapter().getSelectedItem();
        mode.setTag(data);
        MenuInflater inflater = mode.getMenuInflater();
        boolean handled = false;
        if (data instanceof RecentSearch) {
            RecentSearch search = (RecentSearch) data;
            inflater.inflate(R.menu.recent_search_cab, menu);
            MenuItem item = menu.findItem(R.id.starred);
            // The menu file's starred icon stays for a starred search and is replaced by the
            // not-starred icon otherwise.
            if (!search.starred)
                item.setIcon(R.drawable.ic_action_not_starred);
            handled = true;
        } else if (data instanceof StarredTrain || data instanceof StarredStation) {
            inflater.inflate(R.menu.cab_delete, menu);
            handled = true;
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built once per fragment instance, with no extra argument. onCreateView attaches it to
        // the adContainer of each new view.
        adBannerManager = new AdBannerManager(getActivity(), null, AdUnits.TIMETABLE);

        if (savedInstanceState == null) {
            stationFrom = null;
            stationTo = null;
            outwardDateTime = TimeFormatter.now();
            // Both date-times start at the current time truncated to the whole hour, so 14:37
            // becomes 14:00.
            outwardDateTime = outwardDateTime.withTime(outwardDateTime.getHourOfDay(), 0, 0, 0);
            returnDateTime = TimeFormatter.now();
            returnDateTime = returnDateTime.withTime(returnDateTime.getHourOfDay(), 0, 0, 0);
        } else {
            stationFrom = null;
            stationTo = null;
            // The date-times are rebuilt from the epoch milliseconds written by
            // onSaveInstanceState.
            outwardDateTime = new DateTime(savedInstanceState.getLong("outwardDate"));
            returnDateTime = new DateTime(savedInstanceState.getLong("returnDate"));
            stationFrom = savedInstanceState.getString("departure");
            stationTo = savedInstanceState.getString("arrival");
            fragmentVisible = savedInstanceState.getBoolean("fragmentVisible");
            starredLoaded = savedInstanceState.getBoolean("starredLoaded");
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View main = inflater.inflate(R.layout.fragment_search_timetable, null);
        // prefs is first set here. onCreateLoader, onLoadFinished and the spinner callbacks read
        // it, and they run only after the view has been created.
        prefs = AppPreferences.getInstance(getActivity());
        adContainer = (ViewGroup) main.findViewById(R.id.adContainer);
        adBannerManager.attach(adContainer);

        fragmentContainer = main.findViewById(R.id.fragmentContainer);
        // The two-pane layout is detected by the presence of fragmentContainer, whose visibility
        // follows the restored fragmentVisible flag.
        twoPane = fragmentContainer != null;
        if (fragmentContainer != null)
            fragmentContainer.setVisibility(fragmentVisible ? View.VISIBLE : View.GONE);

        btSearch = main.findViewById(R.id.btSearch);
        btSearch.setOnClickListener(onSearchClick);

        listView = (ListView) main.findViewById(R.id.list);
        // If the layout has a fixed headerContainer, the form goes there. Otherwise the form
        // becomes the list's non-selectable header view and scrolls with the rows.
        View header = inflater.inflate(R.layout.header_search_timetable, null);
        FrameLayout headerContainer = (FrameLayout) main.findViewById(R.id.headerContainer);
        if (headerContainer != null) {
            headerContainer.addView(header);
        }

        syncContainer = (SynchronizedListContainer) main.findViewById(R.id.syncContainer);
        // setMargin receives 44 dp converted to pixels with the screen density, for example 88 px
        // at density 2.0.
        float density = getResources().getDisplayMetrics().density;
        syncContainer.setMargin(density * 44.0F);
        syncContainer.setSynchronizedView(btSearch);
        // Without a fixed header, the container is tied to the list and scrollListener is
        // installed through it. With a fixed header, the container is anchored to the header view
        // instead.
        if (headerContainer == null) {
            listView.addHeaderView(header, null, false);
            syncContainer.setListView(listView);
            syncContainer.setOnScrollListener(scrollListener);
        } else {
            syncContainer.setAnchorView(header);
        }

        // Rows receive their click and long-click listeners through the adapter, not through the
        // ListView; the list's dividers are turned off.
        listView.setItemsCanFocus(true);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);

        TimetableAdapter adapter = new TimetableAdapter(getActivity(), onItemClick, onItemLongClick);
        listView.setAdapter(adapter);

        returnDateRow = header.findViewById(R.id.rowReturnDate);

        btDeparture = (TextView) header.findViewById(R.id.btDeparture);
        btDeparture.setOnClickListener(onPlaceClick);
        // The station labels are filled from the fields, which may hold names restored from saved
        // state.
        btDeparture.setText(stationFrom);

        btArrival = (TextView) header.findViewById(R.id.btArrival);
        btArrival.setOnClickListener(onPlaceClick);
        btArrival.setText(stationTo);

        View btReverse = header.findViewById(R.id.btReverse);
        btReverse.setOnClickListener(onReverseClick);

        btDate = (TextView) header.findViewById(R.id.btDate);
        btDate.setOnClickListener(onDateClick);
        btTime = (TextView) header.findViewById(R.id.btTime);
        btTime.setOnClickListener(onTimeClick);
        // The labels are filled only after both views have been found, because updateOutwardDate
        // writes to btDate and btTime.
        updateOutwardDate();

        btDateR = (TextView) header.findViewById(R.id.btDateR);
        // Both date buttons share one listener, which tells them apart by comparing the clicked
        // view with btDateR; the time buttons do the same with btTimeR.
        btDateR.setOnClickListener(onDateClick);
        btTimeR = (TextView) header.findViewById(R.id.btTimeR);
        btTimeR.setOnClickListener(onTimeClick);
        updateReturnDate();

        View btReset = header.findViewById(R.id.btReset);
        // Both reset buttons share ResetClickListener, which tells them apart by view id.
        btReset.setOnClickListener(onResetClick);
        btReset.setOnLongClickListener(new ResetLongClickListener(getActivity()));

        View btResetR = header.findViewById(R.id.btResetR);
        btResetR.setOnClickListener(onResetClick);
        btResetR.setOnLongClickListener(new ResetLongClickListener(getActivity()));

        spInterval = (Spinner) header.findViewById(R.id.spInterval);
        TitledSpinnerAdapter intervalAdapter = new TitledSpinnerAdapter<String>(getActivity(), R.string.timetable_span, R.layout.item_spinner_title_timetable, getResources().getStringArray(R.array.search_intervals));
        spInterval.setAdapter(intervalAdapter);

        int interval = prefs.getInt("search_span", 3);
        // This reverses the table in onItemSelected: 3 gives position 0, 6 gives 1, 12 gives 2,
        // and any other stored value gives 3. The default of 3 therefore selects position 0.
        int position = interval == 3 ? 0 : interval == 6 ? 1 : interval == 12 ? 2 : 3;
        spInterval.setSelection(position);
        spInterval.setOnItemSelectedListener(this);

        spAllSolutions = (Spinner) header.findViewById(R.id.spAllSolutions);
        // The order of this array must match each SolutionsType's position field, because the
        // spinner position is written and read back through that field.
        String[] solutions = new String[]{
                getString(Timetable.SolutionsType.FASTEST.stringRes),
                getString(Timetable.SolutionsType.HIGHSPEED.stringRes),
                getString(Timetable.SolutionsType.LOCAL.stringRes),
                getString(Timetable.SolutionsType.ALL.stringRes)
        };
        TitledSpinnerAdapter solutionsAdapter = new TitledSpinnerAdapter<String>(getActivity(), R.string.solutions, R.layout.item_spinner_title_timetable, solutions);
        spAllSolutions.setAdapter(solutionsAdapter);

        Timetable.SolutionsType solutionsType = prefs.getSolutionsType();
        spAllSolutions.setSelection(solutionsType.position);
        spAllSolutions.setOnItemSelectedListener(this);

        spRoundTrip = (Spinner) header.findViewById(R.id.spRoundTrip);
        TitledSpinnerAdapter<String> tripTypeAdapter = new TitledSpinnerAdapter<String>(getActivity(), R.string.trip_type, R.layout.item_spinner_title_timetable, getResources().getStringArray(R.array.roundtrip));
        spRoundTrip.setAdapter(tripTypeAdapter);

        // Only the trip-type spinner gets the platform's dropdown item layout.
        tripTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spRoundTrip.setOnItemSelectedListener(this);

        btOptions = header.findViewById(R.id.btOptions);
        btOptions.setOnClickListener(onOptionsClick);

        // The search button is hidden first. After a 500 ms delay it grows from scale 0 to 1 over
        // 300 ms with an overshoot, and OvershootAnimationListener makes it visible when the
        // animation starts.
        btSearch.setVisibility(View.GONE);
        if (btSearch.getVisibility() != View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(btSearch, new PropertyValuesHolder[]{
                    PropertyValuesHolder.ofFloat("scaleX", new float[]{0.0F, 1.0F}),
                    PropertyValuesHolder.ofFloat("scaleY", new float[]{0.0F, 1.0F})});
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(300L);
            animator.setStartDelay(500L);
            animator.addListener(new OvershootAnimationListener(this));
            animator.start();
        }

        return main;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The overflow item is offered only while the two-pane results panel is closed. Its action
        // view opens the popup built by MenuClickListener.
        if (!fragmentVisible) {
            inflater.inflate(R.menu.search_timetable, menu);
            View menuView = MenuItemCompat.getActionView(menu.findItem(R.id.menu));
            menuView.setOnClickListener(onMenuClick);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        if (adBannerManager != null)
            AdBannerManager.destroy(adContainer);
        super.onDestroy();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode lets RowLongClickListener start a new mode, and the adapter's row
        // mark is removed together with it.
        actionMode = null;
        getAdapter().clearSelection();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu did not change on refresh.
        return false;
    }

    /**
     * Reads the shipped station list off the main thread and gives the starred stations saved by
     * name alone their position and priority from it.
     */
    static class LoadStarredTask implements Runnable {
        private final Context context;

        LoadStarredTask(TimetableFragment fragment) {
            // Only the application context is kept, so the background thread holds no reference to
            // the fragment or its activity.
            context = fragment.getActivity().getApplicationContext();
        }

        @Override
        public void run() {
            NearbyStations.load(context);
            for (StarredStation starred : StarredStation.loadStarred()) {
                Station station = NearbyStations.findStation(starred.name);
                // A starred station is filled in and saved only when it is found by name in the
                // loaded list and both of its stored coordinates are 0. Every other station is
                // left untouched.
                if (station != null && starred.latitude == 0 && starred.longitude == 0) {
                    starred.latitude = station.latitude;
                    starred.longitude = station.longitude;
                    starred.priority = station.priority;
                    StarredStation.save(starred);
                }
            }
        }
    }

    /** A touch scroll ends the action mode, whose row may scroll out of sight. */
    static class ScrollListener implements AbsListView.OnScrollListener {
        private final TimetableFragment fragment;

        ScrollListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only the touch-scroll state ends the mode; other scroll states are ignored.
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL && fragment.actionMode != null) {
                fragment.actionMode.finish();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /** The overflow popup: item 0 the starred-items options, item 1 the help page. */
    static class MenuClickListener implements View.OnClickListener {
        private final TimetableFragment fragment;

        MenuClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The two items are added in order 0 and 1, matching the positions onMenuAction
            // switches on.
            MenuBuilder menu = new MenuBuilder(v.getContext());
            menu.add(0, 0, 0, R.string.starred_options);
            menu.add(0, 1, 1, R.string.timetable_help);
            ContextMenuPopup popup = new ContextMenuPopup(v.getContext(), menu, v);
            popup.setMenuListener(fragment);
            popup.show();
        }
    }

    /** Scrolls the list so that the recent and starred rows start at the top. */
    static class ScrollToTopTask implements Runnable {
        private final TimetableFragment fragment;

        ScrollToTopTask(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            // getHeaderViewsCount is the first row after the header: 1 when the form is the list
            // header and 0 when it sits in headerContainer. Nothing happens when the adapter is
            // empty.
            if (fragment.getAdapter().getCount() > 0) {
                fragment.listView.smoothScrollToPositionFromTop(fragment.listView.getHeaderViewsCount(), 0);
            }
        }
    }

    /** The platform date picker's answer; the picker's tag tells outward from return. */
    static class DateSetListener implements DatePickerDialog.OnDateSetListener {
        private final TimetableFragment fragment;

        DateSetListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            // the picker counts months from 0, joda from 1
            setDate(fragment, (String) view.getTag(), year, month + 1, dayOfMonth);
        }
    }

    /** The library date picker's answer; the dialog's tag tells outward from return. */
    static class DatePickerListener implements com.android.datetimepicker.date.DatePickerDialog.OnDateSetListener {
        private final TimetableFragment fragment;

        DatePickerListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onDateSet(com.android.datetimepicker.date.DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
            // This dialog was opened with a 0-based month as well, so 1 is added back for Joda.
            setDate(fragment, dialog.getTag(), year, monthOfYear + 1, dayOfMonth);
        }
    }

    /** The library time picker's answer: the return time when the return picker is the one shown. */
    static class TimePickerListener implements com.android.datetimepicker.time.TimePickerDialog.OnTimeSetListener {
        private final TimetableFragment fragment;

        TimePickerListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTimeSet(com.android.datetimepicker.time.RadialPickerLayout view, int hourOfDay, int minute) {
            // This callback carries no tag. A dialog found in the activity's fragment manager
            // under the tag return_time marks the pick as a return time. This relies on the show
            // tags chosen by TimeClickListener.
            boolean isReturn = fragment.getActivity().getFragmentManager().findFragmentByTag("return_time") != null;
            setTime(fragment, isReturn ? "return_time" : "time", hourOfDay, minute);
        }
    }

    /** OK of the starred-items options: stores the four switches and reloads the lists. */
    static class DialogClickListener implements DialogInterface.OnClickListener {
        private final TimetableFragment fragment;

        DialogClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            AlertDialog options = (AlertDialog) dialog;
            AppPreferences prefs = fragment.prefs;
            prefs.starredSearches.set(((SwitchCompat) options.findViewById(R.id.cbStarredSearches)).isChecked());
            prefs.starredTrains.set(((SwitchCompat) options.findViewById(R.id.cbStarredTrains)).isChecked());
            prefs.starredStations.set(((SwitchCompat) options.findViewById(R.id.cbStarredStations)).isChecked());
            prefs.scrollToStarred.set(((SwitchCompat) options.findViewById(R.id.cbScroll)).isChecked());
            // reload() restarts the loader, so onCreateLoader reads the four flags just stored.
            fragment.reload();
        }
    }

    /**
     * Opens the date picker of the outward or the return date: the platform's while a screen
     * reader explores the screen (it speaks that one), else the library's.
     */
    static class DateClickListener implements View.OnClickListener {
        private final TimetableFragment fragment;

        DateClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            boolean isReturn = v == fragment.btDateR;
            DateTime date = isReturn ? fragment.returnDateTime : fragment.outwardDateTime;
            String tag = isReturn ? "return_date" : "date";
            Activity activity = fragment.getActivity();
            AccessibilityManager accessibility = (AccessibilityManager) activity.getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Both pickers get a 0-based month, hence getMonthOfYear() - 1. The platform picker
            // carries the tag on its DatePicker view, and the library dialog carries it as its
            // fragment tag; each is read back in the matching listener.
            if (accessibility.isTouchExplorationEnabled()) {
                DatePickerDialog dialog = new DatePickerDialog(activity, fragment.onDateSet, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth());
                dialog.getDatePicker().setTag(tag);
                dialog.show();
            } else {
                com.android.datetimepicker.date.DatePickerDialog.newInstance(fragment.datePickerListener, date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth())
                        .show(activity.getFragmentManager(), tag);
            }
        }
    }

    /** Outward reset: now, at the whole hour. Return reset: the outward date-time. */
    static class ResetClickListener implements View.OnClickListener {
        private final TimetableFragment fragment;

        ResetClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.btResetR) {
                // The return reset copies the whole outward date-time, which keeps the return from
                // being before the outward value.
                fragment.returnDateTime = fragment.outwardDateTime;
                fragment.updateReturnDate();
            } else {
                DateTime now = TimeFormatter.now();
                // The date is set before the time, both through setDate and setTime, so each step
                // also moves the return date-time forward if the outward value passes it. For
                // example, at 14:37 the outward value becomes today at 14:00.
                setDate(fragment, "date", now.getYear(), now.getMonthOfYear(), now.getDayOfMonth());
                setTime(fragment, "time", now.getHourOfDay(), 0);
            }
        }
    }

    /** Opens the time picker of the outward or the return time. */
    static class TimeClickListener implements View.OnClickListener {
        private final TimetableFragment fragment;

        TimeClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            boolean isReturn = v == fragment.btTimeR;
            DateTime time = isReturn ? fragment.returnDateTime : fragment.outwardDateTime;
            Activity activity = fragment.getActivity();
            // The 24-hour mode follows the system setting. The fragment tag return_time or time is
            // what TimePickerListener later checks.
            com.android.datetimepicker.time.TimePickerDialog.newInstance(fragment.timePickerListener, time.getHourOfDay(), time.getMinuteOfHour(), DateFormat.is24HourFormat(activity))
                    .show(activity.getFragmentManager(), isReturn ? "return_time" : "time");
        }
    }

    /** Swaps departure and arrival. */
    static class ReverseClickListener implements View.OnClickListener {
        private final TimetableFragment fragment;

        ReverseClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // The names are swapped even when one or both are null, and the labels are refreshed
            // from the swapped fields.
            String from = fragment.stationFrom;
            fragment.stationFrom = fragment.stationTo;
            fragment.stationTo = from;
            fragment.btDeparture.setText(fragment.stationFrom);
            fragment.btArrival.setText(fragment.stationTo);
        }
    }

    /** Opens the station picker for the departure (request 4) or the arrival (request 5). */
    static class PlaceClickListener implements View.OnClickListener {
        private final TimetableFragment fragment;

        PlaceClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            boolean departure = v == fragment.btDeparture;
            Intent intent = new Intent(fragment.getActivity(), StationPickerActivity.class);
            // The current name is passed as the picker's starting value, and onActivityResult
            // reads the chosen name from the station extra.
            intent.putExtra("station", departure ? fragment.stationFrom : fragment.stationTo);
            fragment.startActivityForResult(intent, departure ? 4 : 5);
        }
    }

    /** Searches with the form's stations and dates (dateOption -1: the form's dates). */
    static class SearchClickListener implements View.OnClickListener {
        private final TimetableFragment fragment;

        SearchClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // dateOption -1 falls to the default branch of search(). The return date is sent only
            // when the round trip (position 1) is chosen.
            search(fragment, fragment.stationFrom, fragment.stationTo, -1, fragment.spRoundTrip.getSelectedItemPosition() == 1, null);
        }
    }

    /**
     * Opens the search options screen without asking for a result; onResume restarts the loader
     * when the user returns.
     */
    static class OptionsClickListener implements View.OnClickListener {
        private final TimetableFragment fragment;

        OptionsClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            fragment.startActivity(new Intent(fragment.getActivity(), SearchOptionsActivity.class));
        }
    }

    /**
     * A row used again: a search fills the form and runs (a starred time on today, a starred
     * date-time as saved, else the form's dates), a train opens its details, a station fills the
     * departure, or the arrival once a departure is set.
     */
    static class RowClickListener implements View.OnClickListener {
        private final TimetableFragment fragment;

        RowClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Each row carries its adapter position as an Integer view tag.
            Object item = fragment.getAdapter().getItem((Integer) v.getTag());
            if (item instanceof RecentSearch) {
                RecentSearch search = (RecentSearch) item;
                fragment.stationFrom = search.departure;
                fragment.stationTo = search.arrival;
                fragment.btDeparture.setText(search.departure);
                fragment.btArrival.setText(search.arrival);
                DateTime saved = new DateTime(search.dateTime);
                // TYPE_DATETIME runs again at the saved instant. TYPE_TIME keeps only the saved
                // hour on today's date, so a search saved at 08:15 on another day runs for today
                // at 08:00. Any other type uses the form's dates.
                if (search.type == RecentSearch.TYPE_DATETIME) {
                    search(fragment, search.departure, search.arrival, 0, false, saved);
                } else if (search.type == RecentSearch.TYPE_TIME) {
                    search(fragment, search.departure, search.arrival, 0, false, TimeFormatter.now().withTime(saved.getHourOfDay(), 0, 0, 0));
                } else {
                    search(fragment, search.departure, search.arrival, -1, fragment.spRoundTrip.getSelectedItemPosition() == 1, null);
                }
            } else if (item instanceof StarredTrain) {
                TrainDetailsActivity.start(fragment.getActivity(), (StarredTrain) item, 0);
            } else if (item instanceof StarredStation) {
                String name = ((StarredStation) item).name;
                // A station fills the departure while it is null or empty, and otherwise replaces
                // the arrival, so further taps keep changing only the arrival.
                if (fragment.stationFrom == null || fragment.stationFrom.length() == 0) {
                    fragment.stationFrom = name;
                    fragment.btDeparture.setText(name);
                } else {
                    fragment.stationTo = name;
                    fragment.btArrival.setText(name);
                }
            }
        }
    }

    /** Marks the row and starts the action mode on it, unless one is running. */
    static class RowLongClickListener implements View.OnLongClickListener {
        private final TimetableFragment fragment;

        RowLongClickListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public boolean onLongClick(View v) {
            // A long press while a mode is running is consumed but changes nothing. select runs
            // before startSupportActionMode because onCreateActionMode reads the selected item.
            if (fragment.actionMode == null) {
                fragment.getAdapter().select((Integer) v.getTag());
                fragment.actionMode = ((AppCompatActivity) fragment.getActivity()).startSupportActionMode(fragment);
            }
            return true;
        }
    }

    /** The search button, hidden until its animation starts, shows as it grows. */
    static class OvershootAnimationListener implements Animator.AnimatorListener {
        private final TimetableFragment fragment;

        OvershootAnimationListener(TimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onAnimationStart(Animator animation) {
            fragment.btSearch.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
