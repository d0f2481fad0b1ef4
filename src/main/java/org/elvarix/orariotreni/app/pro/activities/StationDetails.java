/*
 * Shows one station's departures and arrivals boards in two list views, with an optional map
 * fragment, tab pager and ad banner depending on the layout. onCreate reads the station name from
 * the launch intent, sets up both lists and starts loader 0. That loader asks for the full board
 * when there is no pager and for departures only when there is one; moving to the second page
 * starts loader 1 for arrivals if they are missing. The loader callbacks share state with the menu
 * and page code through the package-visible fields stationBoard and loading. A long press on a row
 * opens a contextual action mode that carries the selected train as its tag. The category filter
 * is kept as one comma-separated preference string.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;

import java.util.HashSet;
import java.util.Set;

import org.elvarix.orariotreni.app.activities.MainActivity;
import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.activities.TrainDetailsActivity;
import org.elvarix.orariotreni.app.activities.UserGuide;
import org.elvarix.orariotreni.app.data.TrainCategories;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.pro.adapters.StationBoardAdapter;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.utils.AdUnits;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.app.views.StrokedCheckbox;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.orariotreni.model.StationBoard.StationBoardTrain;
import org.elvarix.orariotreni.model.StationBoard.StationBoardType;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

/**
 * The activity itself handles pager, action-mode, row click, row long-click, spinner and
 * popup-menu events, so all those callbacks below share this instance's fields.
 */
public class StationDetails extends ThemedActivity implements ViewPager.OnPageChangeListener, ActionMode.Callback, View.OnClickListener, View.OnLongClickListener, AdapterView.OnItemSelectedListener, DetailsMenuListener {
    private static final String PREF_SAVED_CATEGORIES = "stationboard_category_filter";
    /**
     * Static and stateless, so one instance serves every checkbox in every filter dialog; each
     * checkbox carries its category as its tag.
     */
    private static View.OnClickListener categoryClickListener = new CategoryClickListener();

    ViewPager pager;
    private ListView departuresList;
    private ListView arrivalsList;
    String stationName;
    StarredStation starredStation;
    boolean loading;
    /**
     * True only in layouts that contain the mapFragment container; set in onCreate before any map
     * code runs.
     */
    boolean hasMapFragment;
    /**
     * Stays null until a load has delivered a result; the menu and paging code check it and its
     * board field before reading coordinates or arrivals.
     */
    StationBoardData stationBoard;
    private ActionMode actionMode;
    private AdBannerManager adHelper;
    private ViewGroup adContainer;
    private View.OnClickListener menuClickListener = new MenuClickListener(this);
    private DialogInterface.OnClickListener filterOkListener = new FilterOkListener(this);

    /**
     * Serves both loader ids: 0 for the initial or refreshed board and 1 for the lazily loaded
     * arrivals.
     */
    LoaderManager.LoaderCallbacks<StationBoardData> loaderCallbacks = new StationLoaderCallbacks(this);

    /**
     * Tab 1 maps to the departures list and any other value to the arrivals list. The result is
     * null if that list has no adapter, which can only happen before onCreate sets one.
     */
    StationBoardAdapter getBoardAdapter(int tab) {
        ListView listView = tab == 1 ? departuresList : arrivalsList;
        ListAdapter adapter = listView.getAdapter();
        return adapter == null ? null : (StationBoardAdapter) adapter;
    }

    /**
     * The "station_name" extra is the one onCreate reads; the result comes back to the caller
     * under requestCode.
     */
    public static void launch(Activity activity, String stationName, int requestCode) {
        Intent intent = new Intent(activity, StationDetails.class);
        intent.putExtra("station_name", stationName);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void launchStarred(Activity activity, StarredStation starredStation, int requestCode) {
        // A null starred station launches nothing.
        if (starredStation != null)
            launch(activity, starredStation.name, requestCode);
    }

    // Stores the selected categories as a comma-separated preference
    static void saveCategoryFilter(Context context, Set<String> categories) {
        StringBuilder builder = new StringBuilder();
        for (String category : categories) {
            // The comma goes only between entries, so {"IC","R"} is stored as "IC,R", and an empty
            // set is stored as an empty string.
            if (builder.length() > 0)
                builder.append(',');
            builder.append(category);
        }
        AppPreferences.getInstance(context).putString(PREF_SAVED_CATEGORIES, builder.toString());
    }

    /**
     * Called with null from onCreate, so the fragment may receive no station.
     */
    void showMapFragment(Station station) {
        try {
            Fragment fragment;
            // The OSM fragment is chosen only when Analytics allows it and the user preference is
            // on; otherwise the default map fragment is used.
            if (Analytics.canUseOsm() && AppPreferences.getInstance(this).useOsmMap.get())
                fragment = new MainOSMMapFragment();
            else
                fragment = new MainMapFragment();
            Bundle args = new Bundle();
            args.putParcelable("station", station);
            args.putBoolean("updateTitle", false);
            fragment.setArguments(args);
            // commitAllowingStateLoss lets the replace go through even after state has been saved,
            // where a plain commit would throw.
            getSupportFragmentManager().beginTransaction().replace(R.id.mapFragment, fragment).commitAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static Set<String> loadCategoryFilter(Context context) {
        String stored = AppPreferences.getInstance(context).getString(PREF_SAVED_CATEGORIES, "");
        // Empty pieces are skipped below, so "IC,,R" gives {"IC","R"} and a stored empty string
        // gives an empty set; repeated names collapse in the set.
        String[] saved = stored.split(",");
        Set<String> result = new HashSet<>();
        for (String category : saved) {
            if (category.length() > 0)
                result.add(category);
        }
        return result;
    }

    @Override
    public final void onMenuAction(ContextMenuPopup menu, int action) {
        // Action 0 toggles and saves the starred flag, 1 opens the user guide, and 2 opens the map
        // activity.
        switch (action) {
            case 0:
                starredStation.starred = !starredStation.starred;
                StarredStation.save(starredStation);
                int text = starredStation.starred ? R.string.added_to_starred : R.string.removed_from_starred;
                Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                UserGuide.start(this, "station_details");
                break;
            case 2:
                Intent intent = new Intent(this, MapActivity.class);
                // Needs stationBoard and its board to be set, because the station's coordinates
                // are read from the loaded board.
                intent.putExtra("station", new Station(stationName, stationBoard.board.latitude, stationBoard.board.longitude, 0, null, null));
                startActivity(intent);
                break;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The tag is the train stored in onLongClick; only the alarm item does anything, and every
        // item finishes the mode.
        if (mode.getTag() != null) {
            StationBoardTrain train = (StationBoardTrain) mode.getTag();
            switch (item.getItemId()) {
                case R.id.alarm:
                    try {
                        // Handled by whichever activity declares this action; if none does,
                        // startActivity throws and the catch shows the unavailable notice.
                        Intent intent = new Intent("org.example.orariotreni.ADD_ALARM");
                        intent.putExtra("name", train.name);
                        intent.putExtra("category", train.category);
                        intent.putExtra("agency", train.agency);
                        String time = TimeFormatter.formatTime(train.dateTime);
                        // A train with a non-empty origin is sent as an arrival with its origin
                        // station; otherwise it is sent as a departure with its destination.
                        if (train.from != null && !train.from.isEmpty()) {
                            intent.putExtra("arr_time", time);
                            intent.putExtra("arr_station", train.from);
                        }
                        else {
                            intent.putExtra("dep_time", time);
                            intent.putExtra("dep_station", train.to);
                        }
                        startActivity(intent);
                    } catch (Exception e) {
                        AdBannerManager.showAlarmUnavailable(this);
                    }
                    break;
            }
        }
        // Finishing the mode triggers onDestroyActionMode, which clears the row selection.
        mode.finish();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.vItem:
                // Row tags are int pairs: {tab, position}, where the tab is the value
                // getBoardAdapter expects.
                int[] tag = (int[]) view.getTag();
                StationBoardTrain item = (StationBoardTrain) StationDetails.this.getBoardAdapter(tag[0]).getItem(tag[1]);
                Intent intent = new Intent(StationDetails.this, TrainDetailsActivity.class);
                intent.putExtra("name", item.name);
                intent.putExtra("agency", item.agency);
                intent.putExtra("from", item.from);
                intent.putExtra("to", item.to);
                if (item.dateTime != null) {
                    // Tab 1 fills the departure keys and any other tab fills the arrival keys. A
                    // train with no dateTime sends neither time nor date.
                    intent.putExtra(tag[0] == 1 ? "departureTime" : "arrivalTime", TimeFormatter.formatTime(item.dateTime));
                    intent.putExtra(tag[0] == 1 ? "departureDate" : "arrivalDate", TimeFormatter.formatDate(item.dateTime));
                }
                startActivityForResult(intent, 0);
                break;
            case R.id.btHelpOk:
                // Dismisses the help row for good by turning off its preference, then removes that
                // row at its tagged position from the departures list.
                AppPreferences.getInstance(view.getContext()).putBoolean("stationboard", false);
                int position = (int) view.getTag();
                AdBannerManager.removeItem(departuresList, position, getBoardAdapter(1));
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_station_details);
        adHelper = new AdBannerManager(this, null, AdUnits.DEFAULT);
        adContainer = (ViewGroup) findViewById(R.id.adContainer);
        adHelper.attach(adContainer);

        stationName = getIntent().getStringExtra("station_name");
        starredStation = StarredStation.load(this, stationName);
        setTitle(stationName);

        // The layout variant decides everything here: a mapFragment container enables the map, and
        // a pager means the two lists sit on separate tabs.
        hasMapFragment = findViewById(R.id.mapFragment) != null;
        pager = (ViewPager) findViewById(R.id.pager);
        if (pager != null) {
            pager.setAdapter(new StationPagerAdapter(this));
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
            tabs.setViewPager(pager);
            tabs.setOnPageChangeListener(this);
        }
        boolean showMap = !AppPreferences.getInstance(this).isMapHidden();
        // A hidden-map preference hides the container but leaves hasMapFragment true.
        if (hasMapFragment && !showMap) {
            findViewById(R.id.mapFragment).setVisibility(View.GONE);
        }

        // On recreation the restored loading flag is reused and no new map fragment is added; only
        // a first creation with the map shown inserts one.
        if (savedInstanceState != null) {
            loading = savedInstanceState.getBoolean("loading");
        }
        else if (hasMapFragment && showMap) {
            showMapFragment(null);
        }

        departuresList = (ListView) findViewById(R.id.list);
        // Tab ids 1 and 2 match the values getBoardAdapter and the row tags use; the lists start
        // with no board data.
        departuresList.setAdapter(new StationBoardAdapter(this, 1, null, this, this));
        departuresList.setItemsCanFocus(true);
        departuresList.setDivider(null);
        departuresList.setDividerHeight(0);
        arrivalsList = (ListView) findViewById(R.id.list2);
        arrivalsList.setAdapter(new StationBoardAdapter(this, 2, null, this, this));
        arrivalsList.setItemsCanFocus(true);
        arrivalsList.setDivider(null);
        arrivalsList.setDividerHeight(0);

        supportInvalidateOptionsMenu();

        Bundle args = new Bundle();
        // Without a pager both lists are visible at once, so everything is loaded; with one,
        // arrivals wait until their page is selected.
        args.putSerializable("type", pager == null ? StationBoardType.ALL : StationBoardType.DEPARTURES);
        // initLoader reconnects to an existing loader 0 after a configuration change instead of
        // starting a new load.
        getSupportLoaderManager().initLoader(0, args, loaderCallbacks);

        Analytics.trackScreen("Station Details");
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.stationboard_cab, menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.station_details, menu);
        MenuItem refreshItem = menu.findItem(R.id.refresh);
        // While loading, the refresh item shows a progress view in place of its icon.
        if (loading) {
            MenuItemCompat.setActionView(refreshItem, LayoutInflater.from(getSupportActionBar().getThemedContext()).inflate(R.layout.action_progressbar, null));
        }
        else {
            MenuItemCompat.setActionView(refreshItem, null);
        }
        // The map needs the station's position, which comes with the board.
        menu.findItem(R.id.map).setVisible(stationBoard != null && stationBoard.board != null);
        // The menu item has an action view that takes the clicks, so the popup listener is
        // attached to that view rather than handled in onOptionsItemSelected.
        View menuIcon = MenuItemCompat.getActionView(menu.findItem(R.id.menu));
        menuIcon.setOnClickListener(menuClickListener);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        if (adHelper != null) {
            AdBannerManager.destroy(adContainer);
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing the field lets the next long click start a new mode.
        actionMode = null;
        // Index 0 reaches the arrivals adapter and 1 the departures adapter, so both lists lose
        // their selection.
        getBoardAdapter(0).clearSelection();
        getBoardAdapter(1).clearSelection();
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Keeps the pager in step with the spinner and skips the call when the page is already
        // showing.
        if (pager != null && pager.getCurrentItem() != position)
            pager.setCurrentItem(position);
    }

    @Override
    public boolean onLongClick(View view) {
        // Only one action mode at a time; further long clicks are still consumed but ignored until
        // it ends.
        if (actionMode == null) {
            int[] tag = (int[]) view.getTag();
            getBoardAdapter(tag[0]).setSelected(tag[1]);
            actionMode = startSupportActionMode(this);
            actionMode.setTag(getBoardAdapter(tag[0]).getSelectedItem());
        }
        return true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                if (getIntent().getAction() != null) {
                    Intent intent = new Intent(this, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                finish();
                return true;
            case R.id.map:
                Intent intent = new Intent(this, MapActivity.class);
                // Shown only once the board has loaded, since the coordinates come from there.
                intent.putExtra("station", new Station(stationName, stationBoard.board.latitude, stationBoard.board.longitude, 0, null, null));
                startActivity(intent);
                break;
            case R.id.refresh:
                Bundle args = new Bundle();
                // Refresh loads everything when there is no pager or when arrivals were already
                // loaded, and only departures otherwise. For example, with a pager and no board
                // yet it asks for DEPARTURES.
                args.putSerializable("type", pager == null || stationBoard != null && stationBoard.board != null && stationBoard.board.arrivals != null ? StationBoardType.ALL : StationBoardType.DEPARTURES);
                getSupportLoaderManager().restartLoader(0, args, loaderCallbacks);
                break;
            case R.id.filter:
                // The container is looked up on the dialog that show() returns, after the dialog
                // has been built; checked boxes are applied by filterOkListener when OK is
                // pressed.
                View modal = new AlertDialog.Builder(this).setTitle(R.string.category_filter).setPositiveButton(android.R.string.ok, filterOkListener).setView(R.layout.dialog_categories).show().findViewById(R.id.vCategoryFilter);
                int padding = getResources().getDimensionPixelOffset(R.dimen.default_margin);
                String[] categories = TrainCategories.getAll();
                Set<String> saved = loadCategoryFilter(this);
                // One checkbox per known category, pre-checked when the saved filter contains it
                // and colored by category.
                for (String category : categories) {
                    StrokedCheckbox checkbox = new StrokedCheckbox(this);
                    checkbox.setChecked(saved.contains(category));
                    checkbox.setColor(Analytics.getCategoryColor(category));
                    checkbox.setGravity(Gravity.CENTER);
                    checkbox.setText(category);
                    checkbox.setTag(category);
                    checkbox.setPadding(padding, padding, padding, padding);
                    checkbox.setOnClickListener(categoryClickListener);
                    ((ViewGroup) modal).addView(checkbox);
                }
        }
        // Every case except home, which returns early, ends here and lets the superclass handle
        // the item too.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Page 1 is arrivals; loader 1 restarts only while no loaded board has arrivals, so
        // returning to the tab later does not reload.
        if (position == 1 && (stationBoard == null || stationBoard.board == null || stationBoard.board.arrivals == null)) {
            Bundle args = new Bundle();
            args.putSerializable("type", StationBoardType.ARRIVALS);
            getSupportLoaderManager().restartLoader(1, args, loaderCallbacks);
        }
    }

    @Override
    public void onPause() {
        if (adHelper != null) {
            AdBannerManager.pause(adContainer);
        }
        super.onPause();
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false means the contextual menu never needs updating after it is created.
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) {
            AdBannerManager.resume(adContainer);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the flag so a recreated activity keeps showing the progress indicator for a load
        // that is still running.
        outState.putBoolean("loading", loading);
        super.onSaveInstanceState(outState);
    }
}
