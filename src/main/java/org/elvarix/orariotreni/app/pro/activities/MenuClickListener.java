package org.elvarix.orariotreni.app.pro.activities;

import android.content.Context;
import android.support.v7.view.menu.MenuBuilder;
import android.view.View;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.treni_lite.R;

/**
 * The menu button of the station board or of the strikes list: opens its popup, whose chosen item
 * goes to the screen's onMenuAction. Board: 0 star or unstar the station (once it is known),
 * 1 help, 2 map (once the board gave the station's position). Strikes: 0 hide or show the
 * deferred strikes, 1 the revoked ones, 2 the region filter.
 */
class MenuClickListener implements View.OnClickListener {
    private final StationDetails stationDetails;
    private final StrikesFragment strikesFragment;

    MenuClickListener(StationDetails activity) {
        stationDetails = activity;
        strikesFragment = null;
    }

    MenuClickListener(StrikesFragment fragment) {
        stationDetails = null;
        strikesFragment = fragment;
    }

    @Override
    public void onClick(View view) {
        Context context = view.getContext();
        MenuBuilder menu = new MenuBuilder(context);
        DetailsMenuListener listener;
        if (stationDetails != null) {
            if (stationDetails.starredStation != null) {
                menu.add(0, 0, 0, stationDetails.starredStation.starred ? R.string.stationboard_unstar : R.string.stationboard_star);
            }
            menu.add(0, 1, 1, R.string.stationboard_help);
            if (stationDetails.stationBoard != null && stationDetails.stationBoard.board != null) {
                menu.add(0, 2, 2, R.string.stationboard_map);
            }
            listener = stationDetails;
        } else {
            AppPreferences prefs = AppPreferences.getInstance(context);
            menu.add(0, 0, 0, prefs.getBoolean("strike_hide_deferred", false) ? R.string.strikes_show_deferred : R.string.strikes_hide_deferred);
            menu.add(0, 1, 1, prefs.getBoolean("strike_hide_revoked", false) ? R.string.strikes_show_revoked : R.string.strikes_hide_revoked);
            menu.add(0, 2, 2, R.string.strikes_regions);
            listener = strikesFragment;
        }
        ContextMenuPopup popup = new ContextMenuPopup(context, menu, view);
        popup.setMenuListener(listener);
        popup.show();
    }
}
