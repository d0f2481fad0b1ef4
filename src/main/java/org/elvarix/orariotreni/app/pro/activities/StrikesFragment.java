/*
 * Shows a list of strikes loaded in the background by loader 0, along with a menu for region
 * filtering and hiding some strikes. Every reload goes through reloadStrikes. It sets the loading
 * flag, rebuilds the options menu so its progress item shows, then restarts the loader.
 * onLoadFinished installs a fresh adapter, clears the flag and rebuilds the menu again to hide the
 * progress item. onFilterChanged and the two preference toggles in onMenuAction all end in that
 * same reload. The static matchesRegionFilter maps a place name to a region and tests that
 * region's bit in an int bitmask, without needing an instance.
 */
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

/**
 * Implements the raw LoaderCallbacks type, so the loader callbacks receive an untyped Loader and
 * Object and cast them themselves.
 */
public class StrikesFragment extends Fragment implements LoaderManager.LoaderCallbacks, View.OnClickListener, StrikeFilterListener, DetailsMenuListener {

	private ListView listView;
	/**
	 * True from reloadStrikes until onLoadFinished; onCreateOptionsMenu reads it to show or hide
	 * the progress item.
	 */
	private boolean loading;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ThemedActivity.setActivityTitle(getActivity(), R.string.strikes);

        // Loader id 0 is the only loader used. If none exists yet, reloadStrikes starts one. If
        // one survives from an earlier instance of this fragment, initLoader reattaches to it, and
        // LoaderManager redelivers any data it already holds instead of fetching again.
        Loader<List<Strike>> loader = getLoaderManager().getLoader(0);
        if (loader == null) {
            reloadStrikes();
        } else {
            getLoaderManager().initLoader(0, null, this);
        }
        // 2097150 is 0x1FFFFE, which has every region bit from 0x2 to 0x100000 set, as tested in
        // matchesRegionFilter. So the dialog opens only when no choice was ever recorded and the
        // stored filter still selects all regions.
        if (!AppPreferences.getInstance(getActivity()).getBoolean("strikes_filter_set", false)) {
            // prima apertura dell'attivita': mostro il dialogo di scelta
            if (AppPreferences.getInstance(getActivity()).getInt("strikes_filter", 2097150) == 2097150) {
                new FilterDialog(getActivity(), this).show();
            }
        }
        // Written on every call, not only when the dialog opens, so later creations of this screen
        // skip the check entirely.
        AppPreferences.getInstance(getActivity()).putBoolean("strikes_filter_set", true);
        Analytics.trackScreen("Strikes");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called for this fragment, and neither the
        // progress item nor the menu action view gets set up.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_strikes, null);
        listView = (ListView) v.findViewById(R.id.list);
        // Lets focusable widgets inside list rows take focus and receive their own clicks, instead
        // of only the row as a whole.
        listView.setItemsCanFocus(true);
        listView.setFooterDividersEnabled(false);
        listView.setHeaderDividersEnabled(false);
        // A zero divider height, together with the disabled header and footer dividers, draws the
        // rows with no separators.
        listView.setDividerHeight(0);
        return v;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.strikes, menu);
        // This runs again on each supportInvalidateOptionsMenu call, so the progress item always
        // reflects the current loading flag.
        menu.findItem(R.id.progress).setVisible(loading);
        // R.menu.strikes must give this item an action view, or setOnClickListener throws
        // NullPointerException. Taps on that view go to menuClickListener.
        View action = MenuItemCompat.getActionView(menu.findItem(R.id.menu));
        action.setOnClickListener(menuClickListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * restartLoader, unlike initLoader, drops any running or finished loader 0 and builds a new
     * one through onCreateLoader, so data is fetched again after a setting changes. Requires an
     * attached activity, since getActivity() is dereferenced.
     */
    private void reloadStrikes() {
        loading = true;
        getActivity().supportInvalidateOptionsMenu();
        getLoaderManager().restartLoader(0, null, this);
    }

    // Maps a city name to its region, then checks that region's bit in the filter
    public static boolean matchesRegionFilter(int filter, String locality) {
        // Lowercasing makes both the city lookup and the region check case-insensitive. A null
        // locality throws NullPointerException here.
        locality = locality.toLowerCase();
        // Order matters: "romagna" contains "roma", so it is excluded here, or Emilia-Romagna
        // places would map to "lazio"; likewise "Friuli Venezia Giulia" is no Venezia. Earlier entries win, so a locality naming two cities takes
        // the first one listed.
        if (locality.contains("roma") && !locality.contains("romagna")) { locality = "lazio"; }
        else if (locality.contains("milano")) { locality = "lombardia"; }
        else if (locality.contains("napoli")) { locality = "campania"; }
        else if (locality.contains("torino")) { locality = "piemonte"; }
        else if (locality.contains("brescia")) { locality = "lombardia"; }
        else if (locality.contains("bari")) { locality = "puglia"; }
        else if (locality.contains("palermo")) { locality = "sicilia"; }
        else if (locality.contains("bergamo")) { locality = "lombardia"; }
        else if (locality.contains("salerno")) { locality = "campania"; }
        else if (locality.contains("catania")) { locality = "sicilia"; }
        else if (locality.contains("bologna")) { locality = "emilia-romagna"; }
        else if (locality.contains("firenze")) { locality = "toscana"; }
        else if (locality.contains("padova")) { locality = "veneto"; }
        else if (locality.contains("caserta")) { locality = "campania"; }
        else if (locality.contains("verona")) { locality = "veneto"; }
        else if (locality.contains("treviso")) { locality = "veneto"; }
        else if (locality.contains("varese")) { locality = "lombardia"; }
        else if (locality.contains("vicenza")) { locality = "veneto"; }
        else if (locality.contains("genova")) { locality = "liguria"; }
        else if (locality.contains("monza")) { locality = "lombardia"; }
        else if (locality.contains("venezia") && !locality.contains("giulia")) { locality = "veneto"; }
        else if (locality.contains("lecce")) { locality = "puglia"; }
        else if (locality.contains("cosenza")) { locality = "calabria"; }
        else if (locality.contains("modena")) { locality = "emilia-romagna"; }
        else if (locality.contains("perugia")) { locality = "umbria"; }
        else if (locality.contains("messina")) { locality = "sicilia"; }
        else if (locality.contains("foggia")) { locality = "puglia"; }
        else if (locality.contains("como")) { locality = "lombardia"; }
        else if (locality.contains("cuneo")) { locality = "piemonte"; }
        else if (locality.contains("taranto")) { locality = "puglia"; }
        else if (locality.contains("latina")) { locality = "lazio"; }
        else if (locality.contains("cagliari")) { locality = "sardegna"; }
        else if (locality.contains("reggio calabria")) { locality = "calabria"; }
        else if (locality.contains("pavia")) { locality = "lombardia"; }
        else if (locality.contains("udine")) { locality = "friuli"; }
        else if (locality.contains("trento")) { locality = "trentino"; }
        else if (locality.contains("reggio emilia")) { locality = "emilia"; }
        else if (locality.contains("bolzano")) { locality = "trentino"; }
        else if (locality.contains("frosinone")) { locality = "lazio"; }
        else if (locality.contains("ancona")) { locality = "marche"; }
        else if (locality.contains("agrigento")) { locality = "sicilia"; }
        else if (locality.contains("parma")) { locality = "emilia"; }
        else if (locality.contains("trapani")) { locality = "sicilia"; }
        else if (locality.contains("avellino")) { locality = "campania"; }
        else if (locality.contains("alessandria")) { locality = "piemonte"; }
        else if (locality.contains("pisa")) { locality = "toscana"; }
        else if (locality.contains("mantova")) { locality = "lombardia"; }
        else if (locality.contains("brindisi")) { locality = "puglia"; }
        else if (locality.contains("siracusa")) { locality = "sicilia"; }
        else if (locality.contains("forlì")) { locality = "emilia"; }
        else if (locality.contains("barletta")) { locality = "puglia"; }
        else if (locality.contains("chieti")) { locality = "abruzzo"; }
        else if (locality.contains("lucca")) { locality = "toscana"; }
        else if (locality.contains("ravenna")) { locality = "emilia"; }
        else if (locality.contains("potenza")) { locality = "basilicata"; }
        else if (locality.contains("novara")) { locality = "piemonte"; }
        else if (locality.contains("pesaro")) { locality = " marche"; }
        else if (locality.contains("cremona")) { locality = "lombardia"; }
        else if (locality.contains("catanzaro")) { locality = "calabria"; }
        else if (locality.contains("ferrara")) { locality = "emilia"; }
        else if (locality.contains("arezzo")) { locality = "toscana"; }
        else if (locality.contains("lecco")) { locality = "lombardia"; }
        else if (locality.contains("livorno")) { locality = "toscana"; }
        else if (locality.contains("sassari")) { locality = "sardegna"; }
        else if (locality.contains("rimini")) { locality = "emilia"; }
        else if (locality.contains("macerata")) { locality = "marche"; }
        else if (locality.contains("pescara")) { locality = "abruzzo"; }
        else if (locality.contains("viterbo")) { locality = "lazio"; }
        else if (locality.contains("pordenone")) { locality = "friuli"; }
        else if (locality.contains("ragusa")) { locality = "sicilia"; }
        else if (locality.contains("teramo")) { locality = "abruzzo"; }
        else if (locality.contains("l'aquila")) { locality = "abruzzo"; }
        else if (locality.contains("pistoia")) { locality = "toscana"; }
        else if (locality.contains("piacenza")) { locality = "emilia"; }
        else if (locality.contains("benevento")) { locality = "campania"; }
        else if (locality.contains("savona")) { locality = "liguria"; }
        else if (locality.contains("caltanissetta")) { locality = "sicilia"; }
        else if (locality.contains("siena")) { locality = "toscana"; }
        else if (locality.contains("prato")) { locality = "toscana"; }
        else if (locality.contains("rovigo")) { locality = "veneto"; }
        else if (locality.contains("trieste")) { locality = "friuli"; }
        else if (locality.contains("terni")) { locality = "umbria"; }
        else if (locality.contains("campobasso")) { locality = "molise"; }
        else if (locality.contains("lodi")) { locality = "lombardia"; }
        else if (locality.contains("grosseto")) { locality = "toscana"; }
        else if (locality.contains("la spezia")) { locality = "liguria"; }
        else if (locality.contains("asti")) { locality = "piemonte"; }
        else if (locality.contains("imperia")) { locality = "liguria"; }
        else if (locality.contains("ascoli")) { locality = "marche"; }
        else if (locality.contains("belluno")) { locality = "veneto"; }
        else if (locality.contains("matera")) { locality = "basilicata"; }
        else if (locality.contains("massa carrara")) { locality = "toscana"; }
        else if (locality.contains("biella")) { locality = "piemonte"; }
        else if (locality.contains("sondrio")) { locality = "lombardia"; }
        else if (locality.contains("vercelli")) { locality = "piemonte"; }
        else if (locality.contains("fermo")) { locality = "marche"; }
        else if (locality.contains("enna")) { locality = "sicilia"; }
        else if (locality.contains("crotone")) { locality = "calabria"; }
        else if (locality.contains("oristano")) { locality = "sardegna"; }
        else if (locality.contains("vibo")) { locality = "calabria"; }
        else if (locality.contains("verbano")) { locality = "piemonte"; }
        else if (locality.contains("nuoro")) { locality = "sardegna"; }
        else if (locality.contains("rieti")) { locality = "lazio"; }
        else if (locality.contains("olbia")) { locality = "sardegna"; }
        else if (locality.contains("gorizia")) { locality = "friuli"; }
        else if (locality.contains("carbonia")) { locality = "sardegna"; }
        else if (locality.contains("aosta")) { locality = "valle d'aosta"; }
        else if (locality.contains("medio campidano")) { locality = "sardegna"; }
        else if (locality.contains("isernia")) { locality = "molise"; }
        else if (locality.contains("ogliastra")) { locality = "sardegna"; }

        // Tests the mapped region, or the raw lowercased text when no city matched, so a locality
        // that already names a region is still filtered. Only the first region name found is
        // tested: "emilia-romagna" reaches the emilia test and stops there. Bit 0x1 is never
        // tested. Example: with filter 0x1FFFFE and bit 0x200 cleared, "Milano Centrale" becomes
        // "lombardia"; bit 0x200 is zero, so the result is false.
        if (locality.contains("abruzzo") && (filter & 0x2) == 0) { return false; }
        else if (locality.contains("basilicata") && (filter & 0x4) == 0) { return false; }
        else if (locality.contains("calabria") && (filter & 0x8) == 0) { return false; }
        else if (locality.contains("campania") && (filter & 0x10) == 0) { return false; }
        else if (locality.contains("emilia") && (filter & 0x20) == 0) { return false; }
        else if (locality.contains("friuli") && (filter & 0x40) == 0) { return false; }
        else if (locality.contains("lazio") && (filter & 0x80) == 0) { return false; }
        else if (locality.contains("liguria") && (filter & 0x100) == 0) { return false; }
        else if (locality.contains("lombardia") && (filter & 0x200) == 0) { return false; }
        else if (locality.contains("marche") && (filter & 0x400) == 0) { return false; }
        else if (locality.contains("molise") && (filter & 0x800) == 0) { return false; }
        else if (locality.contains("piemonte") && (filter & 0x1000) == 0) { return false; }
        else if (locality.contains("puglia") && (filter & 0x2000) == 0) { return false; }
        else if (locality.contains("sardegna") && (filter & 0x4000) == 0) { return false; }
        else if (locality.contains("sicilia") && (filter & 0x8000) == 0) { return false; }
        else if (locality.contains("toscana") && (filter & 0x10000) == 0) { return false; }
        else if (locality.contains("trentino") && (filter & 0x20000) == 0) { return false; }
        else if (locality.contains("umbria") && (filter & 0x40000) == 0) { return false; }
        else if (locality.contains("aosta") && (filter & 0x80000) == 0) { return false; }
        else if (locality.contains("veneto") && (filter & 0x100000) == 0) { return false; }

        // Localities that name no known city or region pass, as do regions whose bit is set.
        return true;
    }

    @Override
    public Loader<List<Strike>> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored; each call builds a new StrikesLoader bound to the current
        // activity.
        return new StrikesLoader(getActivity());
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Unchecked cast, matching the List<Strike> loader returned by onCreateLoader.
        List<Strike> strikes = (List<Strike>) data;
        // A new adapter per result replaces the list contents wholesale; this fragment is passed
        // to it as a listener.
        listView.setAdapter(new StrikesAdapter(getActivity(), strikes, this, null));
        loading = false;
        // Rebuilds the menu so onCreateOptionsMenu hides the progress item now that loading is
        // false.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Left empty: the list keeps showing the last adapter until the next onLoadFinished replaces
     * it.
     */
    @Override
    public void onLoaderReset(Loader loader) {
    }

    @Override
    public final void onFilterChanged() {
        // Invoked through the StrikeFilterListener handed to FilterDialog. The new filter takes
        // effect only through a fresh load.
        reloadStrikes();
    }

    /**
     * Field initializers run when the fragment is constructed, before any lifecycle callback. Both
     * listeners therefore exist by the time onCreateOptionsMenu and onClick use them, even though
     * they are declared below those methods.
     */
    private DetailsMenuListener popupListener = new PopupItemListener(this);
    private View.OnClickListener menuClickListener = new MenuClickListener(this);

	@Override
	public void onClick(View view) {
		// Clicks on any other view are ignored.
		if (view.getId()==R.id.btMenu) {
            MenuBuilder menu = new MenuBuilder(getActivity());
            // The calendar item, id 0, is added only when Analytics reports a calendar available;
            // share is always id 1. Order values 0 and 1 keep calendar first.
            if (Analytics.isCalendarAvailable()) {
                menu.add(0, 0, 0, R.string.calendar).setIcon(R.drawable.ic_calendar_light);
            }
            menu.add(0, 1, 1, R.string.share).setIcon(R.drawable.ic_share_light);
            ContextMenuPopup popup = new ContextMenuPopup(view.getContext(), menu, view);
            // Carries the clicked view's tag over to the popup, so whatever handles the chosen
            // item can read it back from there.
            popup.setTag(view.getTag());
            popup.setForceShowIcon(true);
            popup.setMenuListener(popupListener);
            popup.show();
        }
	}

    @Override
    public final void onMenuAction(ContextMenuPopup menu, int item) {
        FragmentActivity activity = getActivity();
        // getActivity() returns null once the fragment is detached, and in that case nothing is
        // done.
        if (activity==null) return;
        AppPreferences prefs = AppPreferences.getInstance(activity);
        switch (item) {
            case 0:
                // Each toggle flips a stored boolean that defaults to false, so the first
                // selection stores true. It then reloads so the list is rebuilt under the new
                // setting.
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
                // Opens the region filter dialog; its callback, onFilterChanged, performs the
                // reload. Any other item id is ignored.
                new FilterDialog(getActivity(), this).show();
                break;
        }
    }
}
