/*
 * Shows a saved timetable. onActivityCreated starts a loader with the fragment arguments,
 * SavedTimetableLoader reads the record by its id, and onLoadFinished puts the loaded items into a
 * TimetableAdapter on the list. Tapping a train opens SavedRouteActivity, and the menu button
 * opens a popup whose share item SavedTimetableMenuListener handles. In the full version, a long
 * press selects a row and starts an action mode for alarm or calendar. loaderData is set only in
 * onLoadFinished, so the click handlers depend on a finished load.
 */
package org.elvarix.orariotreni.app.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import org.elvarix.orariotreni.app.adapters.TimetableAdapter;
import org.elvarix.orariotreni.app.pro.activities.ShareTimetable;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.model.Solution;
import org.elvarix.orariotreni.model.Trip;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class SavedTimetableFragment extends Fragment implements LoaderManager.LoaderCallbacks, ActionMode.Callback, View.OnClickListener, View.OnLongClickListener {
    private ListView listView;
    SavedTimetableData loaderData;
    private int timeFormat;
    private ActionMode actionMode;
    private DetailsMenuListener menuListener = new SavedTimetableMenuListener(this);

    /**
     * The list has a header and footer, so its adapter is a HeaderViewListAdapter wrapping the
     * TimetableAdapter; the wrapper is unwrapped when present.
     */
    private TimetableAdapter getTimetableAdapter() {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            return (TimetableAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        return (TimetableAdapter) listView.getAdapter();
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        Trip trip = (Trip) getTimetableAdapter().getSelectedItem();
        switch (item.getItemId()) {
            case R.id.alarm:
                Analytics.setAlarm(getActivity(), trip);
                break;
            case R.id.calendar:
                Analytics.addToCalendar(getActivity(), trip);
                break;
        }
        mode.finish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments no loader starts and the list keeps showing its empty view.
            getLoaderManager().initLoader(0, args, this);
        }
    }

    @Override
    public void onClick(View v) {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;

        switch (v.getId()) {
            case R.id.btSupport:
                ContactsFragment.shareByEmail(getContext(), null);
                break;
            case R.id.vItem:
                // A row's tag holds its adapter position.
                int pos = (Integer) v.getTag();
                Trip trip = (Trip) getTimetableAdapter().getItem(pos);
                Intent intent = new Intent(activity, SavedRouteActivity.class);
                intent.putExtra("trip", trip);
                // The route screen reads the solution under "solution"; "trip" (with "offline")
                // names the saved train it shows without the network.
                for (Object item : loaderData.items) {
                    // Every solution is checked, so if more than one holds the trip, the last
                    // match is the one sent.
                    if (item instanceof Solution && ((Solution) item).trips.contains(trip)) intent.putExtra("solution", (Solution) item);
                }
                startActivity(intent);
                break;
            case R.id.btMenu:
                // Here the tag holds the Trip itself; the popup gets the solution whose first trip
                // is that same object (compared by identity), or null if none matches.
                Trip menuTrip = (Trip) v.getTag();
                Solution solution = null;
                for (Object item : this.loaderData.items) {
                    if (item instanceof Solution) {
                        Solution s = (Solution) item;
                        if (!s.trips.isEmpty() && s.trips.get(0) == menuTrip) {
                            solution = s;
                            break;
                        }
                    }
                }
                MenuBuilder menu = new MenuBuilder(getActivity());
                // The share item (id 1) is added only in the full version;
                // SavedTimetableMenuListener handles it.
                if (Analytics.isPro()) {
                    menu.add(0, 1, 1, R.string.share).setIcon(R.drawable.ic_share_light);
                }
                ContextMenuPopup popup = new ContextMenuPopup(getContext(), menu, v);
                popup.setSolution(solution);
                popup.setForceShowIcon(true);
                popup.setMenuListener(this.menuListener);
                popup.show();
                break;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.timetable_train_cab, menu);
        if (!Analytics.isCalendarAvailable()) {
            menu.findItem(R.id.calendar).setVisible(false);
        }
        return true;
    }

    @Override
    public Loader<SavedTimetableData> onCreateLoader(int id, Bundle args) {
        // The saved record id comes from the arguments; a missing id gives 0.
        return new SavedTimetableLoader(getActivity(), args.getLong("id"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_timetable, null);
        ListView list = (ListView) root.findViewById(R.id.list);
        list.setEmptyView(root.findViewById(R.id.emptyView));
        View header = inflater.inflate(R.layout.header_search_results, null);
        View footer = inflater.inflate(R.layout.footer_search_results, null);
        // Header and footer cannot be selected; their status and previous/next solution controls
        // are hidden below.
        list.addHeaderView(header, null, false);
        list.addFooterView(footer, null, false);
        list.setItemsCanFocus(true);
        list.setFooterDividersEnabled(false);
        list.setHeaderDividersEnabled(false);
        list.setDividerHeight(0);
        ((ViewGroup) header.findViewById(R.id.llResultStatus)).setVisibility(View.GONE);
        ((ViewGroup) footer.findViewById(R.id.vNextSolutions)).setVisibility(View.GONE);
        ((ViewGroup) header.findViewById(R.id.vPrevSolutions)).setVisibility(View.GONE);
        // The time format is read once, when the view is made, and passed to each new adapter.
        this.timeFormat = AppPreferences.getInstance(getActivity()).getTimeFormat();
        this.listView = list;
        return root;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        this.actionMode = null;
        getTimetableAdapter().clearSelection();
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        this.loaderData = (SavedTimetableData) data;
        // A new adapter is made on each load, so any earlier row selection is dropped.
        TimetableAdapter adapter = new TimetableAdapter(getActivity(), this, this, this.loaderData.items, false, this.timeFormat, Analytics.isPro(), null);
        adapter.setShowLoading(false);
        adapter.setShowStatus(false);
        this.listView.setAdapter(adapter);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public boolean onLongClick(View view) {
        // Starts at most one action mode at a time, and only in the full version; it returns true
        // so every long press is consumed.
        if (view.getId() == R.id.vItem && this.actionMode == null && Analytics.isPro()) {
            int pos = (Integer) view.getTag();
            getTimetableAdapter().select(pos);
            this.actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false tells the action mode that the menu needs no change after creation.
        return false;
    }

    /**
     * Item 1 (share, full version) opens the share screen on the popup's solution, named by its
     * first departure and last arrival.
     */
    static class SavedTimetableMenuListener implements DetailsMenuListener {
        private final SavedTimetableFragment fragment;

        SavedTimetableMenuListener(SavedTimetableFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onMenuAction(ContextMenuPopup popup, int action) {
            // Any other action is ignored. The solution must hold at least one trip, since its
            // first and last trips give the departure and arrival.
            if (action == 1) {
                Solution solution = popup.getSolution();
                ArrayList<Solution> solutions = new ArrayList<>();
                solutions.add(solution);
                Intent intent = new Intent(fragment.getActivity(), ShareTimetable.class);
                intent.putExtra("departure", solution.trips.get(0).from);
                intent.putExtra("arrival", solution.trips.get(solution.trips.size() - 1).to);
                intent.putParcelableArrayListExtra("timetable", solutions);
                fragment.startActivity(intent);
            }
        }
    }
}
