/*
 * Shows a searchable station list with starred stations, used both inside StationPickerActivity
 * and as a screen of its own. Loader 0 starts with the last known location, null at first. When
 * its result is not complete, the fragment asks for fine location permission or starts
 * LocationFinder, and each fix restarts the loader. Typing filters the adapter. Choosing a station
 * either posts StationPickedEvent to the hosting picker or opens StationDetails. A long press
 * opens a contextual action mode to star the pressed entry or delete a starred one.
 */
package org.elvarix.orariotreni.app.activities;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.Loader;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.adapters.StationAdapter;
import org.elvarix.orariotreni.app.events.StationPickedEvent;
import org.elvarix.orariotreni.app.db.StarredStation;
import org.elvarix.orariotreni.app.pro.activities.StationDetails;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.LocationFinder;
import org.elvarix.orariotreni.app.utils.ResetLongClickListener;
import org.elvarix.orariotreni.app.utils.SearchListBinder;
import org.elvarix.orariotreni.model.Station;
import org.elvarix.treni_lite.R;

@SuppressWarnings("FieldCanBeLocal")
public class StationPickerFragment extends Fragment
                                    implements LoaderCallbacks, ActionMode.Callback,
                                                TextWatcher, View.OnClickListener,
                                                View.OnLongClickListener, com.google.android.gms.maps.LocationSource.OnLocationChangedListener {

    /**
     * Created in onCreateView with the stored precision; started once permission is held and
     * stopped in onStop.
     */
    private LocationFinder locationHelper;
    private ActionMode actionMode;
    private ListView stationList;
    private EditText searchField;
    private View progressView;
    /**
     * True when hosted by StationPickerActivity; it decides how a choice is delivered, the
     * padding, the list header and the title.
     */
    private boolean inStationPicker;
    /**
     * Null until the first fix; reloadStations passes it to the loader.
     */
    private Location lastLocation;
    private AppPreferences settings;

    private void openStation(String station) {
        // The keyboard is hidden before the screen is left or the choice handed back.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(searchField.getWindowToken(), 0);

        // Inside the picker, the event reaches StationPickerActivity, which returns the name as
        // its result.
        if (inStationPicker) {
            App.getBus().post(new StationPickedEvent(station));
        } else {
            StationDetails.launch(getActivity(), station, 0);
        }
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(
                getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private boolean isLocationEnabled() {
        // Stored precision 3 means location is off; with nothing stored, the default 2 counts as
        // on.
        return settings.getInt("locationPrecision", 2) != 3;
    }

    private void reloadStations() {
        // Location fixes can arrive while the fragment is not attached; then only lastLocation is
        // kept, and the next reload uses it.
        if (isAdded()) {
            Bundle args = new Bundle();
            args.putParcelable("location", lastLocation);
            // restartLoader drops the running load of loader 0 and starts a new one with these
            // arguments.
            getLoaderManager().restartLoader(0, args, this);
        }
    }

    private StationAdapter getStationAdapter() {
        ListAdapter adapter = stationList.getAdapter();
        // The ListView wraps the adapter when it has header or footer views.
        if (adapter instanceof HeaderViewListAdapter) {
            return (StationAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            return (StationAdapter) adapter;
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        lastLocation = location;
        reloadStations();
    }

    @Override
    public void afterTextChanged(Editable s) {
        Filter filter = getStationAdapter().getFilter();
        // Filtering runs asynchronously on each edit, so the list follows the text shortly after
        // it changes.
        filter.filter(s.toString());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The selection was set by onLongClick; with none, the action just closes.
        final Station station = (Station) getStationAdapter().getSelectedItem();
        if (station != null) {
            switch (item.getItemId()) {
                case R.id.starred:
                    StarredStation starredStation;
                    // An entry that is already starred flips its flag; any other station becomes a
                    // new starred entry with the same name.
                    if (station instanceof StarredStation) {
                        starredStation = (StarredStation) station;
                        starredStation.starred = !starredStation.starred;
                    } else {
                        starredStation = new StarredStation(station.name);
                        starredStation.starred = true;
                    }
                    StarredStation.save(starredStation);
                    Toast.makeText(
                            getActivity(),
                            starredStation.starred ? R.string.added_to_starred : R.string.removed_from_starred,
                            Toast.LENGTH_SHORT).show();
                    reloadStations();
                    break;
                case R.id.delete:
                    // onCreateActionMode shows delete only for a StarredStation, so the cast holds
                    // for this menu.
                    StarredStation.delete((StarredStation) station);
                    reloadStations();
                    break;
            }
        }
        // Finishing calls onDestroyActionMode, which clears the selection.
        mode.finish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (!inStationPicker) {
            ThemedActivity.setActivityTitle(getActivity(), R.string.menu_search_station);
        }

        if (savedInstanceState == null) {
            Bundle extras = getArguments();
            // The keyboard is forced open only if the keyboard-picker preference is on, the device
            // has no hardware keyboard, and the arguments ask for it, as StationPickerActivity's
            // do.
            if (AppPreferences.getInstance(getActivity()).isKeyboardPicker()
                    && getResources().getConfiguration().keyboard == Configuration.KEYBOARD_NOKEYS
                    && extras != null
                    && extras.getBoolean("keyboard", false)) {
                // This is the negation of the case in which onLoadFinished asks for permission, so
                // the keyboard does not open under that request.
                if (hasLocationPermission() || !isLocationEnabled()) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                }
            }
        }

        // The progress stays visible until the first result; onStart reads its GONE state as a
        // sign that the first load has ended.
        progressView.setVisibility(View.VISIBLE);
        // initLoader gets no arguments, so the first load runs without a location; an existing
        // loader 0 is reused after recreation.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning result, whatever its code, reloads the list with the last location.
        reloadStations();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btStarred: {
                // The star button carries its StarredStation as its tag; the flag is flipped and
                // saved, and the rows are redrawn without a reload.
                StarredStation station = (StarredStation) v.getTag();
                station.starred = !station.starred;
                StarredStation.save(station);
                getStationAdapter().notifyDataSetChanged();
                break;
            } case R.id.btItem: {
                // Row buttons carry their position; only a Station entry opens.
                int position = (Integer) v.getTag();
                Object item = getStationAdapter().getItem(position);
                if (item instanceof Station) {
                    openStation(((Station) item).name);
                }
                break;
            } case R.id.btAccept: {
                // Accept takes the typed text as it is, whether or not it matches a listed
                // station.
                openStation(searchField.getText().toString());
                break;
            } case R.id.btClear: {
                // Clearing reaches afterTextChanged, which filters with the empty string.
                searchField.setText("");
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.station_picker_cab, menu);
        Station selectedStation = (Station) getStationAdapter().getSelectedItem();
        // Starred entries get delete and no star item; other entries get the star item only.
        if (selectedStation instanceof StarredStation) {
            menu.findItem(R.id.starred).setVisible(false);
        }
        if (!(selectedStation instanceof StarredStation)) {
            menu.findItem(R.id.delete).setVisible(false);
        }
        return true;
    }

    @Override
    public Loader<StationResult> onCreateLoader(int id, Bundle args) {
        Location location = null;
        // args is null for the first load, which comes from initLoader.
        if (args != null) {
            location = args.getParcelable("location");
        }
        return new StationLoader(getActivity(), location);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_station_picker, container, false);
        // Set before the adapter is built, since the adapter and its header depend on it.
        inStationPicker = getActivity() instanceof StationPickerActivity;
        if (inStationPicker) {
            view.setPadding(0, 0, 0, 0);
        }

        StationAdapter adapter = new StationAdapter(getActivity(), null, this, this, inStationPicker);
        adapter.setShowHeader(!inStationPicker);

        progressView = view.findViewById(R.id.progress);
        stationList = (ListView) view.findViewById(R.id.list);

        final ViewGroup searchView = (ViewGroup) view.findViewById(R.id.vSearch);
        new SearchListBinder().bind(stationList, searchView);

        stationList.setDividerHeight(0);
        stationList.setItemsCanFocus(true);
        stationList.setAdapter(adapter);

        searchField = (EditText) view.findViewById(R.id.etStation);
        searchField.addTextChangedListener(this);
        searchField.requestFocus();

        // Saved text wins after recreation; otherwise the station passed in is shown selected, so
        // typing replaces it.
        if (savedInstanceState != null) {
            searchField.setText(savedInstanceState.getString("station"));
        } else {
            Bundle extras = getArguments();
            if (extras != null) {
                searchField.setText(extras.getString("station"));
                searchField.selectAll();
            }
        }

        // settings is first assigned here, before onActivityCreated calls isLocationEnabled.
        settings = AppPreferences.getInstance(getActivity());
        int locationPrecision = settings.getInt("locationPrecision", 2);
        locationHelper = new LocationFinder(getActivity(), this, locationPrecision);

        View btClear = view.findViewById(R.id.btClear);
        btClear.setOnClickListener(this);
        btClear.setOnLongClickListener(new ResetLongClickListener(getActivity()));

        View btAccept = view.findViewById(R.id.btAccept);
        btAccept.setOnClickListener(this);
        btAccept.setOnLongClickListener(new ResetLongClickListener(getActivity()));

        return view;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Clearing actionMode lets the next long press start a new one.
        actionMode = null;
        getStationAdapter().clearSelection();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onLoadFinished(Loader loader, Object data) {
        StationResult result = (StationResult) data;
        progressView.setVisibility(View.GONE);

        getStationAdapter().setData(result.items, result.starred);
        // The new data is filtered again with the current text.
        getStationAdapter().getFilter().filter(searchField.getText());

        // An incomplete result leads to location. Without permission and with location on, a
        // rationale dialog or a direct request (code 1) follows. With permission, the finder
        // starts, and its fixes reach onLocationChanged. With location off, nothing is asked.
        if (loader instanceof StationLoader) {
            boolean complete = ((StationLoader) loader).isComplete();
            if (!complete) {
                if (!hasLocationPermission()) {
                    if (isLocationEnabled()) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(R.string.location)
                                    .setMessage(R.string.location_permission_description)
                                    .setPositiveButton(android.R.string.ok, new PermissionRationaleListener(this))
                                    .show();
                        } else {
                            requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
                        }
                    }
                } else {
                    locationHelper.start();
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {}

    @Override
    public boolean onLongClick(View v) {
        // Only one action mode runs at a time; true is returned either way, so the long press is
        // consumed and does not also count as a click.
        if (actionMode == null) {
            int position = (Integer) v.getTag();
            getStationAdapter().startSelection(position);
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            return true;
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // The menu was set up in onCreateActionMode and needs no update.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1:
                // A grant starts location updates; a denial leaves the list without a location.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationHelper.start();
                }
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // searchField is null when no view was ever created.
        if (searchField != null) {
            outState.putString("station", searchField.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Back on screen after the first load, the location updates that onStop ended start again.
        if (progressView.getVisibility() == View.GONE && hasLocationPermission()) {
            locationHelper.start();
        }
    }

    @Override
    public void onStop() {
        // Updates stop while the screen is hidden; any open action mode is closed, which clears
        // the selection.
        locationHelper.stop();
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onStop();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    /** OK of the location rationale: asks for the permission (request 1). */
    static class PermissionRationaleListener implements DialogInterface.OnClickListener {
        private final StationPickerFragment fragment;

        PermissionRationaleListener(StationPickerFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Uses the same request code 1 as the direct request, so onRequestPermissionsResult
            // handles both.
            fragment.requestPermissions(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }
}
