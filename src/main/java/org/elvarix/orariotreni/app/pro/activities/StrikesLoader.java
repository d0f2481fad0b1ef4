package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.elvarix.appbackend.client.BackendSession;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.model.Strike;

/**
 * Loads the strikes from the app backend (GET /strikes) and keeps those the settings show: none
 * deferred when "strike_hide_deferred" is on, none revoked when "strike_hide_revoked" is on, and
 * only those with a locality in the regions of "strikes_filter". An empty list when the backend
 * cannot be read.
 */
class StrikesLoader extends ResultLoader<List<Strike>> {

    StrikesLoader(Context context) {
        super(context);
    }

    @Override
    public List<Strike> loadInBackground() {
        List<Strike> shown = new ArrayList<>();
        List<Strike> strikes;
        try {
            strikes = new BackendSession(getContext()).getApi().getStrikes();
        } catch (RuntimeException e) {
            Log.w("StrikesLoader", "strikes not loaded", e);
            return shown;
        }
        AppPreferences prefs = AppPreferences.getInstance(getContext());
        boolean hideDeferred = prefs.getBoolean("strike_hide_deferred", false);
        boolean hideRevoked = prefs.getBoolean("strike_hide_revoked", false);
        int filter = prefs.getInt("strikes_filter", 2097150);
        for (Strike strike : strikes) {
            if ((hideDeferred && strike.deferred) || (hideRevoked && strike.revoked)) {
                continue;
            }
            for (String locality : strike.localities.split(",")) {
                if (StrikesFragment.matchesRegionFilter(filter, locality)) {
                    shown.add(strike);
                    break;
                }
            }
        }
        return shown;
    }
}
