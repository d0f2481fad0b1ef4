package org.elvarix.orariotreni.app.pro.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.List;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.app.pro.adapters.StrikesAdapter;
import org.elvarix.orariotreni.app.pro.dialogs.StrikeFilterListener;
import org.elvarix.orariotreni.app.pro.dialogs.FilterDialog;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.model.Strike;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class StrikesFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, StrikeFilterListener, DetailsMenuListener {

	private ListView listView;
	private boolean loading;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThemedActivity.setActivityTitle(getActivity(), R.string.strikes);

        // An existing loader keeps its results across configuration changes and is just
        // reattached; only when none exists is a fresh load started with the progress indicator
        // shown.
        Loader<List<Strike>> loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            reloadStrikes();
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
        // The filter dialog opens only on the first visit and only while the stored filter still
        // equals the default 2097150 (0x1FFFFE, all twenty region bits set, bit 0x1 clear), so a
        // filter saved earlier is never prompted for again.
        if (!AppPreferences.getInstance(getActivity()).getBoolean("strikes_filter_set", false)) {
            // prima apertura dell'attivita': mostro il dialogo di scelta
            if (AppPreferences.getInstance(getActivity()).getInt("strikes_filter", 2097150) == 2097150) {
                new FilterDialog(getActivity(), this).show();
            }
        }
        // Set after the check so the first-visit dialog is offered only once, even if it is
        // dismissed without a choice.
        AppPreferences.getInstance(getActivity()).putBoolean("strikes_filter_set", true);
        Analytics.trackScreen("Strikes");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_strikes, null);
        listView = (ListView) v.findViewById(R.id.list);
        listView.setItemsCanFocus(true);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        listView.setDividerHeight(0);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.strikes, menu);
        // The progress item mirrors the loading flag; the menu is rebuilt each time the flag
        // changes.
        menu.findItem(R.id.progress).setVisible(loading);
        View action = MenuItemCompat.getActionView(menu.findItem(R.id.menu));
        action.setOnClickListener(menuClickListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Sets the flag before invalidating the menu so onCreateOptionsMenu shows the progress item;
     * restartLoader drops any previous results and runs the load again.
     */
    private void reloadStrikes() {
        loading = true;
        getActivity().supportInvalidateOptionsMenu();
        getLoaderManager().restartLoader(0, null, this);
    }

    // Maps a city name to its region, then checks that region's bit in the filter
    public static boolean matchesRegionFilter(int filter, String string) {
        // Lowercasing lets the city and region names match input in any case; the city table below
        // maps a place to a region word, and the bit test after it works on that word.
        string = string.toLowerCase();
        // Order matters: "romagna" contains "roma", so it is excluded here, or Emilia-Romagna
        // places would map to "lazio"; likewise "Friuli Venezia Giulia" is no Venezia. Earlier entries win, so a string naming two cities takes
        // the first one listed.
        if (string.contains("roma") && !string.contains("romagna")) { string = "lazio"; }
        else if (string.contains("milano")) { string = "lombardia"; }
        else if (string.contains("napoli")) { string = "campania"; }
        else if (string.contains("torino")) { string = "piemonte"; }
        else if (string.contains("brescia")) { string = "lombardia"; }
        else if (string.contains("bari")) { string = "puglia"; }
        else if (string.contains("palermo")) { string = "sicilia"; }
        else if (string.contains("bergamo")) { string = "lombardia"; }
        else if (string.contains("salerno")) { string = "campania"; }
        else if (string.contains("catania")) { string = "sicilia"; }
        else if (string.contains("bologna")) { string = "emilia-romagna"; }
        else if (string.contains("firenze")) { string = "toscana"; }
        else if (string.contains("padova")) { string = "veneto"; }
        else if (string.contains("caserta")) { string = "campania"; }
        else if (string.contains("verona")) { string = "veneto"; }
        else if (string.contains("treviso")) { string = "veneto"; }
        else if (string.contains("varese")) { string = "lombardia"; }
        else if (string.contains("vicenza")) { string = "veneto"; }
        else if (string.contains("genova")) { string = "liguria"; }
        else if (string.contains("monza")) { string = "lombardia"; }
        else if (string.contains("venezia") && !string.contains("giulia")) { string = "veneto"; }
        else if (string.contains("lecce")) { string = "puglia"; }
        else if (string.contains("cosenza")) { string = "calabria"; }
        else if (string.contains("modena")) { string = "emilia-romagna"; }
        else if (string.contains("perugia")) { string = "umbria"; }
        else if (string.contains("messina")) { string = "sicilia"; }
        else if (string.contains("foggia")) { string = "puglia"; }
        else if (string.contains("como")) { string = "lombardia"; }
        else if (string.contains("cuneo")) { string = "piemonte"; }
        else if (string.contains("taranto")) { string = "puglia"; }
        else if (string.contains("latina")) { string = "lazio"; }
        else if (string.contains("cagliari")) { string = "sardegna"; }
        else if (string.contains("reggio calabria")) { string = "calabria"; }
        else if (string.contains("pavia")) { string = "lombardia"; }
        else if (string.contains("udine")) { string = "friuli"; }
        else if (string.contains("trento")) { string = "trentino"; }
        else if (string.contains("reggio emilia")) { string = "emilia"; }
        else if (string.contains("bolzano")) { string = "trentino"; }
        else if (string.contains("frosinone")) { string = "lazio"; }
        else if (string.contains("ancona")) { string = "marche"; }
        else if (string.contains("agrigento")) { string = "sicilia"; }
        else if (string.contains("parma")) { string = "emilia"; }
        else if (string.contains("trapani")) { string = "sicilia"; }
        else if (string.contains("avellino")) { string = "campania"; }
        else if (string.contains("alessandria")) { string = "piemonte"; }
        else if (string.contains("pisa")) { string = "toscana"; }
        else if (string.contains("mantova")) { string = "lombardia"; }
        else if (string.contains("brindisi")) { string = "puglia"; }
        else if (string.contains("siracusa")) { string = "sicilia"; }
        else if (string.contains("forlì")) { string = "emilia"; }
        else if (string.contains("barletta")) { string = "puglia"; }
        else if (string.contains("chieti")) { string = "abruzzo"; }
        else if (string.contains("lucca")) { string = "toscana"; }
        else if (string.contains("ravenna")) { string = "emilia"; }
        else if (string.contains("potenza")) { string = "basilicata"; }
        else if (string.contains("novara")) { string = "piemonte"; }
        else if (string.contains("pesaro")) { string = " marche"; }
        else if (string.contains("cremona")) { string = "lombardia"; }
        else if (string.contains("catanzaro")) { string = "calabria"; }
        else if (string.contains("ferrara")) { string = "emilia"; }
        else if (string.contains("arezzo")) { string = "toscana"; }
        else if (string.contains("lecco")) { string = "lombardia"; }
        else if (string.contains("livorno")) { string = "toscana"; }
        else if (string.contains("sassari")) { string = "sardegna"; }
        else if (string.contains("rimini")) { string = "emilia"; }
        else if (string.contains("macerata")) { string = "marche"; }
        else if (string.contains("pescara")) { string = "abruzzo"; }
        else if (string.contains("viterbo")) { string = "lazio"; }
        else if (string.contains("pordenone")) { string = "friuli"; }
        else if (string.contains("ragusa")) { string = "sicilia"; }
        else if (string.contains("teramo")) { string = "abruzzo"; }
        else if (string.contains("l'aquila")) { string = "abruzzo"; }
        else if (string.contains("pistoia")) { string = "toscana"; }
        else if (string.contains("piacenza")) { string = "emilia"; }
        else if (string.contains("benevento")) { string = "campania"; }
        else if (string.contains("savona")) { string = "liguria"; }
        else if (string.contains("caltanissetta")) { string = "sicilia"; }
        else if (string.contains("siena")) { string = "toscana"; }
        else if (string.contains("prato")) { string = "toscana"; }
        else if (string.contains("rovigo")) { string = "veneto"; }
        else if (string.contains("trieste")) { string = "friuli"; }
        else if (string.contains("terni")) { string = "umbria"; }
        else if (string.contains("campobasso")) { string = "molise"; }
        else if (string.contains("lodi")) { string = "lombardia"; }
        else if (string.contains("grosseto")) { string = "toscana"; }
        else if (string.contains("la spezia")) { string = "liguria"; }
        else if (string.contains("asti")) { string = "piemonte"; }
        else if (string.contains("imperia")) { string = "liguria"; }
        else if (string.contains("ascoli")) { string = "marche"; }
        else if (string.contains("belluno")) { string = "veneto"; }
        else if (string.contains("matera")) { string = "basilicata"; }
        else if (string.contains("massa carrara")) { string = "toscana"; }
        else if (string.contains("biella")) { string = "piemonte"; }
        else if (string.contains("sondrio")) { string = "lombardia"; }
        else if (string.contains("vercelli")) { string = "piemonte"; }
        else if (string.contains("fermo")) { string = "marche"; }
        else if (string.contains("enna")) { string = "sicilia"; }
        else if (string.contains("crotone")) { string = "calabria"; }
        else if (string.contains("oristano")) { string = "sardegna"; }
        else if (string.contains("vibo")) { string = "calabria"; }
        else if (string.contains("verbano")) { string = "piemonte"; }
        else if (string.contains("nuoro")) { string = "sardegna"; }
        else if (string.contains("rieti")) { string = "lazio"; }
        else if (string.contains("olbia")) { string = "sardegna"; }
        else if (string.contains("gorizia")) { string = "friuli"; }
        else if (string.contains("carbonia")) { string = "sardegna"; }
        else if (string.contains("aosta")) { string = "valle d'aosta"; }
        else if (string.contains("medio campidano")) { string = "sardegna"; }
        else if (string.contains("isernia")) { string = "molise"; }
        else if (string.contains("ogliastra")) { string = "sardegna"; }

        // Each region owns one bit, from 0x2 (abruzzo) to 0x100000 (veneto); bit 0x1 is never
        // tested. A region whose bit is clear rejects the strike. Only the first region word found
        // is checked, so "emilia-romagna" is decided by the "emilia" bit alone.
        if (string.contains("abruzzo") && (filter & 0x2) == 0) { return false; }
        else if (string.contains("basilicata") && (filter & 0x4) == 0) { return false; }
        else if (string.contains("calabria") && (filter & 0x8) == 0) { return false; }
        else if (string.contains("campania") && (filter & 0x10) == 0) { return false; }
        else if (string.contains("emilia") && (filter & 0x20) == 0) { return false; }
        else if (string.contains("friuli") && (filter & 0x40) == 0) { return false; }
        else if (string.contains("lazio") && (filter & 0x80) == 0) { return false; }
        else if (string.contains("liguria") && (filter & 0x100) == 0) { return false; }
        else if (string.contains("lombardia") && (filter & 0x200) == 0) { return false; }
        else if (string.contains("marche") && (filter & 0x400) == 0) { return false; }
        else if (string.contains("molise") && (filter & 0x800) == 0) { return false; }
        else if (string.contains("piemonte") && (filter & 0x1000) == 0) { return false; }
        else if (string.contains("puglia") && (filter & 0x2000) == 0) { return false; }
        else if (string.contains("sardegna") && (filter & 0x4000) == 0) { return false; }
        else if (string.contains("sicilia") && (filter & 0x8000) == 0) { return false; }
        else if (string.contains("toscana") && (filter & 0x10000) == 0) { return false; }
        else if (string.contains("trentino") && (filter & 0x20000) == 0) { return false; }
        else if (string.contains("umbria") && (filter & 0x40000) == 0) { return false; }
        else if (string.contains("aosta") && (filter & 0x80000) == 0) { return false; }
        else if (string.contains("veneto") && (filter & 0x100000) == 0) { return false; }

        // Strings that name no known city or region always pass the filter, whatever its value.
        return true;
    }

    @Override
    public Loader<List<Strike>> onCreateLoader(int id, Bundle args) {
        return new StrikesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // The unchecked cast relies on onCreateLoader always producing a loader of strike lists.
        List<Strike> strikes = (List<Strike>) data;
        listView.setAdapter(new StrikesAdapter(getActivity(), strikes, this, null));
        // Clearing the flag and invalidating the menu hides the progress item once data has
        // arrived.
        loading = false;
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onFilterChanged() {
        reloadStrikes();
    }

    /**
     * These listeners are created once per fragment instance and reused for every popup and for
     * the menu action view.
     */
    private DetailsMenuListener popupListener = new PopupItemListener(this);
    private View.OnClickListener menuClickListener = new MenuClickListener(this);

	@Override
	public void onClick(View view) {
		// Rows share this listener; the tag on the pressed button is handed to the popup so a
		// selected item knows which row it came from.
		if (view.getId()==R.id.btMenu) {
            MenuBuilder menu = new MenuBuilder(getActivity());
            // The calendar entry is added only when the platform check allows it; the share entry
            // always gets id 1.
            if (Analytics.isCalendarAvailable()) {
                menu.add(0, 0, 0, R.string.calendar).setIcon(R.drawable.ic_calendar_light);
            }
            menu.add(0, 1, 1, R.string.share).setIcon(R.drawable.ic_share_light);
            ContextMenuPopup popup = new ContextMenuPopup(view.getContext(), menu, view);
            popup.setTag(view.getTag());
            popup.setForceShowIcon(true);
            popup.setMenuListener(popupListener);
            popup.show();
        }
	}

    @Override
    public final void onMenuAction(ContextMenuPopup menu, int item) {
        FragmentActivity c = getActivity();
        // The popup callback can arrive after the fragment has detached, when there is no activity
        // to read preferences from.
        if (c==null) return;
        AppPreferences prefs = AppPreferences.getInstance(c);
        // Item 0 and item 1 each toggle a stored hide preference and reload so the list reflects
        // it; item 2 reopens the filter dialog. Other ids are ignored.
        switch (item) {
            case 0:
                boolean deferred = !prefs.getBoolean("strike_hide_deferred", false);
                prefs.putBoolean("strike_hide_deferred", deferred);
                reloadStrikes();
                break;
            case 1:
                boolean revoked = !prefs.getBoolean("strike_hide_revoked", false);
                prefs.putBoolean("strike_hide_revoked", revoked);
                reloadStrikes();
                break;
            case 2:
                new FilterDialog(getActivity(), this).show();
                break;
        }
    }
}
