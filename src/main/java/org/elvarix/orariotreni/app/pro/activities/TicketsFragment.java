package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.otto.Subscribe;

import java.util.List;

import app.common.util.helpers.Analytics;
import org.elvarix.orm.SortOrder;
import org.elvarix.orm.UserStore;
import org.elvarix.orariotreni.app.App;
import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.db.Accounts;
import org.elvarix.orariotreni.app.dialogs.ConfirmDialog;
import org.elvarix.orariotreni.app.dialogs.DialogCallback;
import org.elvarix.orariotreni.app.events.SyncFinishedEvent;
import org.elvarix.orariotreni.app.events.SyncStartedEvent;
import org.elvarix.orariotreni.app.events.TicketPdfLoadedEvent;
import org.elvarix.orariotreni.app.pro.services.TicketsService;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.db.TicketDAO;
import org.elvarix.orariotreni.utils.TimeFormatter;
import org.elvarix.treni_lite.R;

/**
 * The tickets of the saved accounts (drawer item 5, PRO only): the stored tickets, latest
 * departure first. A tap opens the ticket, beside the list when the layout has a
 * fragmentContainer (as a child TicketFragment), else in TicketActivity. The sync item, and the
 * first opening when the sync setting is on, has TicketsService fetch the accounts' tickets
 * (their PDFs too when that setting is on), asking first for the master password when one is
 * set; the list follows the service's events.
 */
public class TicketsFragment extends Fragment implements AdapterView.OnItemClickListener, DialogCallback {
    private AppPreferences settings;
    private ListView list;
    private View container;
    /** The master password once typed; null until then (or when none is set). */
    private String password;
    private boolean syncing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        settings = AppPreferences.getInstance(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_tickets, parent, false);
        list = (ListView) v.findViewById(R.id.list);
        list.setEmptyView(v.findViewById(R.id.emptyView));
        list.setOnItemClickListener(this);
        container = v.findViewById(R.id.fragmentContainer);
        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThemedActivity.setActivityTitle(getActivity(), R.string.tickets);
        Analytics.trackScreen("Tickets");
        if (savedInstanceState == null && settings.isSyncTickets() && Accounts.hasAccount()) {
            sync();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        App.getBus().register(this);
        showTickets();
    }

    @Override
    public void onPause() {
        App.getBus().unregister(this);
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.tickets, menu);
        menu.findItem(R.id.sync).setVisible(!syncing);
        menu.findItem(R.id.progress).setVisible(syncing);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.sync) {
            sync();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Starts the sync of every account; with a master password set, once it is typed. */
    private void sync() {
        if (!settings.getEncryptionKey().isEmpty() && password == null) {
            new ConfirmDialog(getContext(), this).show();
        } else {
            TicketsService.startUpdate(getActivity(), settings.isDownloadTickets(), password);
        }
    }

    @Override
    public void onKeyEntered(String key) {
        password = key;
        TicketsService.startUpdate(getActivity(), settings.isDownloadTickets(), password);
    }

    @Override
    public void onCancel() {
        // without the password the accounts cannot be read: the stored tickets stay as they are
    }

    @Subscribe
    public void onSyncStarted(SyncStartedEvent event) {
        syncing = true;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Subscribe
    public void onSyncFinished(SyncFinishedEvent event) {
        syncing = false;
        getActivity().supportInvalidateOptionsMenu();
        showTickets();
        if (!event.errors.isEmpty()) {
            Toast.makeText(getActivity(), event.errors.trim(), Toast.LENGTH_LONG).show();
        }
    }

    /** A ticket's PDF (or its deletion, from the ticket beside the list) changed the list. */
    @Subscribe
    public void onTicketsChanged(TicketPdfLoadedEvent event) {
        showTickets();
    }

    private void showTickets() {
        List<TicketDAO> tickets = UserStore.query(TicketDAO.class).orderBy("departureTime", SortOrder.DESC).list();
        list.setAdapter(new TicketsAdapter(getActivity(), tickets));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TicketDAO ticket = (TicketDAO) parent.getItemAtPosition(position);
        if (container != null) {
            Bundle args = new Bundle();
            args.putString("ticket", ticket.id);
            args.putString("password", password);
            Fragment fragment = new TicketFragment();
            fragment.setArguments(args);
            getChildFragmentManager().beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
        } else {
            Intent intent = new Intent(getActivity(), TicketActivity.class);
            intent.putExtra("ticket", ticket.id);
            intent.putExtra("password", password);
            startActivity(intent);
        }
    }

    /** Deletes the ticket with its trains and passengers, and its PDF and code images. */
    public static void deleteTicket(TicketDAO ticket) {
        UserStore.delete(ticket);
        TicketsService.deleteTicketFiles(ticket.id);
        App.getBus().post(new TicketPdfLoadedEvent());
    }

    /** The rows of the tickets: day (or period), stations and PNR. */
    private static class TicketsAdapter extends ArrayAdapter<TicketDAO> {
        TicketsAdapter(Context context, List<TicketDAO> tickets) {
            super(context, R.layout.item_ticket, tickets);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.item_ticket, parent, false);
            TicketDAO ticket = getItem(position);
            String date = TimeFormatter.formatDate(getContext(), ticket.departureTime, true);
            if (ticket.subscription) {
                date += " - " + TimeFormatter.formatDate(getContext(), ticket.arrivalTime, true);
            } else {
                date += " " + TimeFormatter.formatTime(ticket.departureTime);
            }
            ((TextView) v.findViewById(R.id.tvDate)).setText(date);
            ((TextView) v.findViewById(R.id.tvStations)).setText(ticket.origin + " - " + ticket.destination);
            TextView pnr = (TextView) v.findViewById(R.id.tvPNR);
            pnr.setText(ticket.pnr == null ? "" : "PNR " + ticket.pnr);
            return v;
        }
    }
}
