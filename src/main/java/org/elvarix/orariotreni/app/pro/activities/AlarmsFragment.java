/*
 * Lists the user's alarms in a staggered grid, loaded by loader 0 through AlarmsLoaderCallbacks.
 * The user can open an alarm for editing or delete it from a popup menu on each item. Tapping an
 * item starts the ADD_ALARM intent for a result, and any result reloads the list. The menu button
 * builds a one-entry popup, and its choice reaches onMenuAction, which asks for confirmation and
 * passes the alarm id to DeleteAlarmListener. Views carry their AlarmItem as tag, and the popup
 * passes it on to the menu callback. The options menu adds a help entry that opens the "alarms"
 * section of the user guide.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.origamilabs.library.views.StaggeredGridView;

import java.util.List;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.activities.UserGuide;
import org.elvarix.orariotreni.app.pro.adapters.AlarmItem;
import org.elvarix.orariotreni.app.pro.adapters.AlarmSectionItem;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.treni_lite.R;

public class AlarmsFragment extends Fragment implements View.OnClickListener, DetailsMenuListener {

    StaggeredGridView gridView;
    View emptyView;

    /**
     * Built with this fragment so loaded sections come back to its grid and empty view.
     */
    LoaderManager.LoaderCallbacks<List<AlarmSectionItem>> alarmsCallbacks = new AlarmsLoaderCallbacks(this);

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThemedActivity.setActivityTitle(getActivity(), R.string.menu_alarms);
        getLoaderManager().initLoader(0, null, alarmsCallbacks);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning result, whatever its request or result code, restarts the loader;
        // restartLoader forces a fresh load where initLoader would reuse the existing loader 0 and
        // its data.
        getLoaderManager().restartLoader(0, null, alarmsCallbacks);
    }

    @Override
    public void onClick(View v) {
        // Both the item view and its menu button carry the AlarmItem in their tag.
        AlarmItem item = (AlarmItem) v.getTag();
        switch (v.getId()) {
            case R.id.vItem:
                // An implicit action carrying the alarm id; any exception from starting it, such
                // as no activity handling the action, is swallowed and the tap does nothing.
                final Intent intent = new Intent("org.example.orariotreni.ADD_ALARM");
                intent.putExtra("id", item.id);
                try {
                    startActivityForResult(intent, 0);
                } catch (Exception ignored) {}
                break;
            case R.id.btMenu:
                Context context = v.getContext();
                MenuBuilder menu = new MenuBuilder(context);
                // Menu id 0 is the delete entry matched in onMenuAction.
                menu.add(0, 0, 0, R.string.delete).setIcon(R.drawable.ic_delete_light);

                // The popup is anchored to the tapped button, and its tag carries the item through
                // to onMenuAction.
                final ContextMenuPopup popup = new ContextMenuPopup(v.getContext(), menu, v);
                popup.setTag(item);
                // Forcing icons makes the delete icon appear next to its label.
                popup.setForceShowIcon(true);
                popup.setMenuListener(this);
                popup.show();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.help, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_alarms, container, false);
        gridView = (StaggeredGridView) v.findViewById(R.id.gridView);
        emptyView = v.findViewById(R.id.emptyView);
        ((TextView)emptyView.findViewById(R.id.text)).setText(R.string.empty_alarms);
        return v;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.help) {
            UserGuide.start(getActivity(), "alarms");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public final void onMenuAction(ContextMenuPopup menu, int id) {
        // The popup can report back after the fragment has left its activity; without an activity
        // no dialog can be built.
        if (getActivity() == null) return;
        AlarmItem item = (AlarmItem) menu.getTag();
        switch (id) {
            case 0:
                // Only the id goes to the listener, which acts on OK; cancel just closes the
                // dialog.
                final long alarmId = item.id;
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.delete)
                        .setMessage(R.string.delete_alarm)
                        .setPositiveButton(android.R.string.ok, new DeleteAlarmListener(this, alarmId))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
                break;
        }
    }
}
