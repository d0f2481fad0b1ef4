/*
 * Lets the user look up a train by its name or number, above a list of saved trains that a loader
 * supplies. Submitting the text opens TrainDetailsActivity for a result, and coming back reloads
 * the list. Tapping a row opens that train. The star button toggles and saves the flag at once. A
 * long press selects a row and starts a contextual action mode that offers renaming (starred
 * trains only) or deleting. Ending that mode clears the selection, and onStop ends it.
 */
package org.elvarix.orariotreni.app.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import org.elvarix.orariotreni.app.adapters.StarredTrainsAdapter;
import org.elvarix.orariotreni.app.db.StarredTrain;
import org.elvarix.orariotreni.app.utils.ResetLongClickListener;
import org.elvarix.orariotreni.app.utils.SearchListBinder;
import org.elvarix.treni_lite.R;

public class SearchTrainFragment extends Fragment implements LoaderManager.LoaderCallbacks, ActionMode.Callback, View.OnClickListener, View.OnLongClickListener, TextView.OnEditorActionListener {
    private EditText searchField;
    private ListView resultsList;
    /**
     * Non-null only while the contextual bar is shown. It stops a second long press from starting
     * another mode.
     */
    private ActionMode actionMode;

    private void submitSearch() {
        // The text is trimmed, so input that is blank or only spaces opens nothing.
        String text = searchField.getText().toString().trim();
        if (text.length() != 0) {
            Intent intent = new Intent(getActivity(), TrainDetailsActivity.class);
            intent.putExtra("name", text);
            // Started for a result so that onActivityResult reloads the list on return. The
            // request code is 0.
            startActivityForResult(intent, 0);
        }
    }

    @Override
    public Loader<List<StarredTrain>> onCreateLoader(int id, Bundle args) {
        return new StarredTrainsLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        List<StarredTrain> items = (List<StarredTrain>) data;
        trainAdapter().setItems(items);
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    final void reload() {
        // Dialog and activity callbacks can arrive when the fragment is no longer attached, and
        // then getLoaderManager must not be used.
        if (isAdded()) {
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    private StarredTrainsAdapter trainAdapter() {
        ListAdapter adapter = resultsList.getAdapter();
        StarredTrainsAdapter listAdapter;
        // Headers or footers make the ListView wrap the adapter, so it is unwrapped before the
        // cast.
        if (adapter instanceof HeaderViewListAdapter) {
            listAdapter = (StarredTrainsAdapter) ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        } else {
            listAdapter = (StarredTrainsAdapter) adapter;
        }
        return listAdapter;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The selection was set by onLongClick before the action mode started.
        StarredTrain train = (StarredTrain) trainAdapter().getSelectedItem();
        if (train != null) {
            switch (item.getItemId()) {
                case R.id.title:
                    // getActivity is only usable while the fragment is attached.
                    if (isAdded()) {
                        FragmentActivity activity = getActivity();
                        View inputForm = LayoutInflater.from(activity).inflate(R.layout.dialog_text_input, null);
                        final EditText etTitle = (EditText) inputForm.findViewById(R.id.text);
                        etTitle.setText(train.title);
                        new AlertDialog.Builder(activity)
                                .setTitle(R.string.edit_title)
                                .setView(inputForm)
                                .setPositiveButton(android.R.string.ok, new EditTitleClickListener(this, train, etTitle))
                                .setNegativeButton(android.R.string.cancel, null)
                                .show();
                    }
                    break;
                case R.id.delete:
                    // The train is removed from storage, then the list is reloaded so it
                    // disappears.
                    StarredTrain.delete(train);
                    reload();
                    break;
            }
        }
        // Ends the mode after any item, even when no train was selected, which also clears the
        // selection.
        mode.finish();
        return true;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThemedActivity.setActivityTitle(getActivity(), R.string.menu_search_train);
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads whatever the request or result code was.
        reload();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btClear:
                searchField.setText(null);
                break;
            case R.id.btAccept:
                submitSearch();
                break;
            case R.id.vItem:
                // On a row, the tag holds the list position, not the train.
                int position = (Integer) v.getTag();
                StarredTrain train = (StarredTrain) trainAdapter().getItem(position);
                TrainDetailsActivity.start(getActivity(), train, 0);
                break;
            case R.id.btStarred:
                StarredTrain pressedTrain = (StarredTrain) v.getTag();
                // Toggles and saves at once. notifyDataSetChanged only redraws the rows and does
                // not reload the list.
                pressedTrain.starred = !pressedTrain.starred;
                StarredTrain.save(pressedTrain);
                trainAdapter().notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.starred_train_cab, menu);
        StarredTrain train = (StarredTrain) trainAdapter().getSelectedItem();
        // The rename action is offered only for starred trains.
        if (!train.starred) {
            menu.findItem(R.id.title).setVisible(false);
        }
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.help, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_search_train, null);
        resultsList = (ListView) root.findViewById(R.id.list);
        ViewGroup searchBox = (ViewGroup) root.findViewById(R.id.vSearch);
        new SearchListBinder().bind(resultsList, searchBox);
        resultsList.setItemsCanFocus(true);
        resultsList.setDividerHeight(0);
        resultsList.setAdapter(new StarredTrainsAdapter(getActivity(), null, this, this));
        searchField = (EditText) root.findViewById(R.id.etTrain);
        if (savedInstanceState != null) {
            // Restores the text the user had typed before recreation.
            searchField.setText(savedInstanceState.getString("train"));
        }
        searchField.setOnEditorActionListener(this);
        View button = root.findViewById(R.id.btClear);
        button.setOnClickListener(this);
        button.setOnLongClickListener(new ResetLongClickListener(getActivity()));
        button = root.findViewById(R.id.btAccept);
        button.setOnClickListener(this);
        button.setOnLongClickListener(new ResetLongClickListener(getActivity()));
        return root;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        actionMode = null;
        trainAdapter().clearSelection();
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Action buttons on the on-screen keyboard come with a null event. Hardware keys submit
        // only on key up, so a single press sends one search.
        if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
            submitSearch();
        }
        // The event is always consumed, so the default editor action does not run as well.
        return true;
    }

    @Override
    public boolean onLongClick(View v) {
        // Long presses are ignored while a mode is already active.
        if (actionMode == null) {
            int position = (Integer) v.getTag();
            trainAdapter().setSelectedPosition(position);
            actionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        if (item.getItemId() == R.id.help) {
            UserGuide.start(getActivity(), "train_search");
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing changes after creation, so there is no menu update.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // searchField is null when the view was never created, so the text is saved only when it
        // exists.
        if (searchField != null) {
            outState.putString("train", searchField.getText().toString());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        // Finishing here runs onDestroyActionMode, which clears the selection before the screen
        // goes away.
        if (actionMode != null) {
            actionMode.finish();
        }
        super.onStop();
    }
}
