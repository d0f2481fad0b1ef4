/*
 * Shows the saved timetables in a list that comes from a loader and is sorted by the choice in a
 * spinner. The spinner position is kept in sortIndex and in preferences under
 * "timetable_saved_group". It is handed to the loader and to the adapter, and each change restarts
 * the loader. Tapping an item opens its details. When the layout has a fragmentContainer
 * (two-pane), the details go into that container as a child fragment; otherwise
 * SavedTimetableActivity starts. Deleting goes through a confirmation dialog, then the list
 * reloads. The fragmentVisible flag survives recreation through the saved instance state.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.List;

import org.elvarix.orariotreni.adapters.TitledSpinnerAdapter;
import org.elvarix.orariotreni.app.adapters.SavedTimetablesAdapter;
import org.elvarix.orariotreni.app.utils.AdBannerManager;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.utils.SearchListBinder;
import org.elvarix.orariotreni.db.SavedTimetables;
import org.elvarix.orariotreni.db.TimetableDAO;
import org.elvarix.treni_lite.R;

public class SavedTimetablesFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, AdapterView.OnItemSelectedListener {
    private AppPreferences settings;
    private ListView listView;
    /**
     * Spinner position chosen for sorting. It is read from preferences in onCreateView, passed to
     * every new loader and given to the adapter along with the items.
     */
    private int sortIndex;
    /**
     * Whether the detail pane is open. onCreate restores it before onCreateView reads it to set
     * the container's visibility.
     */
    private boolean fragmentVisible;
    /**
     * True only when the inflated layout contains R.id.fragmentContainer, so the layout variant
     * decides between the two-pane and single-pane paths.
     */
    private boolean twoPane;
    private View detailContainer;

    @Override
    public Loader<List<Object>> onCreateLoader(int id, Bundle args) {
        // The loader captures sortIndex when it is built. A new order therefore needs
        // restartLoader, because initLoader would keep the existing loader.
        return new SavedTimetablesLoader(getActivity(), sortIndex);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<Object> items = (List<Object>) data;
        // When header or footer views are present, the ListView wraps its adapter in a
        // HeaderViewListAdapter, so the real SavedTimetablesAdapter is unwrapped before it gets
        // the items.
        ListAdapter adapter = listView.getAdapter();
        SavedTimetablesAdapter listAdapter;
        if (adapter instanceof HeaderViewListAdapter) {
            listAdapter = (SavedTimetablesAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            listAdapter = (SavedTimetablesAdapter) listView.getAdapter();
        }
        // Passing sortIndex with the items keeps the adapter in step with the order the loader
        // used.
        listAdapter.setItems(items, sortIndex);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    final void reload() {
        // Discards the current loader so that onCreateLoader builds a fresh one with the present
        // sortIndex. Id 0 matches the id given to initLoader.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThemedActivity.setActivityTitle(getActivity(), R.string.menu_saved_timetables);
        // initLoader reconnects to a loader that is still alive after a configuration change,
        // instead of loading again.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        sortIndex = position;
        // Storing the choice lets onCreateView restore the same order the next time the screen is
        // built.
        settings.putInt("timetable_saved_group", sortIndex);
        reload();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btItem:
                // The button's tag carries the TimetableDAO of the row that was tapped.
                TimetableDAO item = (TimetableDAO) v.getTag();
                if (twoPane) {
                    AdBannerManager.showFragmentContainer(getView().findViewById(R.id.vLeftPanel), detailContainer);
                    // Set so that onSaveInstanceState keeps the pane open across recreation.
                    fragmentVisible = true;
                    FragmentManager fm = getChildFragmentManager();
                    Bundle args = new Bundle();
                    args.putLong("id", item.getId());
                    Fragment details = new SavedTimetableFragment();
                    details.setArguments(args);
                    // commitAllowingStateLoss does not throw when the state has already been
                    // saved, but the replacement may then be lost.
                    fm.beginTransaction().replace(R.id.fragmentContainer, details).commitAllowingStateLoss();
                } else {
                    Intent intent = new Intent(getActivity(), SavedTimetableActivity.class);
                    intent.putExtra("id", item.getId());
                    startActivity(intent);
                }
                break;
            case R.id.btDelete:
                final TimetableDAO timetable = (TimetableDAO) v.getTag();
                // Nothing is deleted unless the user picks OK. Cancel simply dismisses the dialog.
                new AlertDialog.Builder(getActivity()).setTitle(R.string.delete)
                        .setMessage(R.string.delete_timetable)
                        .setPositiveButton(android.R.string.ok, new DeleteTimetableClickListener(this, timetable))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_saved_timetables, null);

        settings = AppPreferences.getInstance(getActivity());
        detailContainer = root.findViewById(R.id.fragmentContainer);
        twoPane = detailContainer != null;
        if (detailContainer != null) {
            // Restores whether the detail pane was open before recreation.
            detailContainer.setVisibility(fragmentVisible ? View.VISIBLE : View.GONE);
        }

        listView = (ListView) root.findViewById(R.id.list);
        ViewGroup searchBox = (ViewGroup) root.findViewById(R.id.vFloating);
        new SearchListBinder().bind(listView, searchBox);
        listView.setItemsCanFocus(true);
        listView.setDividerHeight(0);
        listView.setAdapter(new SavedTimetablesAdapter(getActivity(), this));

        Spinner groupSpinner = (Spinner) root.findViewById(R.id.spGroup);
        TitledSpinnerAdapter adapter = new TitledSpinnerAdapter(getActivity(), R.string.sorting, getResources().getStringArray(R.array.timetable_saved_group));
        groupSpinner.setAdapter(adapter);
        // The selection is applied before the listener is attached, so restoring it here does not
        // go through onItemSelected.
        sortIndex = settings.getInt("timetable_saved_group", 0);
        groupSpinner.setSelection(sortIndex);
        groupSpinner.setOnItemSelectedListener(this);

        return root;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            fragmentVisible = savedInstanceState.getBoolean("fragmentVisible");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate when the fragment is recreated.
        outState.putBoolean("fragmentVisible", fragmentVisible);
        super.onSaveInstanceState(outState);
    }

    /**
     * Deletes the confirmed timetable (its solutions, trips and stops go with it) and reloads the
     * list.
     */
    static class DeleteTimetableClickListener implements DialogInterface.OnClickListener {
        private final SavedTimetablesFragment fragment;
        private final TimetableDAO table;

        /**
         * Keeps the fragment so that it can reload the list after the delete.
         */
        DeleteTimetableClickListener(SavedTimetablesFragment fragment, TimetableDAO table) {
            this.fragment = fragment;
            this.table = table;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            SavedTimetables.deleteTimetable(table);
            fragment.reload();
        }
    }
}
