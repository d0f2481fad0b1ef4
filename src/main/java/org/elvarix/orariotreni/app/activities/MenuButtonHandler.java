package org.elvarix.orariotreni.app.activities;

import android.support.v7.view.menu.MenuBuilder;
import android.view.View;

import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.treni_lite.R;

/**
 * The menu button of the route screen's action bar: a popup with share (0), star or unstar (1,
 * for a train that can be stored: with an agency, or stored before), send to the home-screen
 * widget (2) and the user guide (10), whose choice goes to the fragment (onMenuAction). Until a
 * train is shown it offers the guide alone.
 */
class MenuButtonHandler implements View.OnClickListener {
    private final TrainRouteFragment fragment;

    MenuButtonHandler(TrainRouteFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        MenuBuilder menu = new MenuBuilder(view.getContext());
        if (fragment.getTrain() != null) {
            menu.add(0, 0, 0, R.string.share).setIcon(R.drawable.ic_share_light);
            if (fragment.starredTrain != null) {
                boolean starred = fragment.starredTrain.starred;
                menu.add(0, 1, 1, starred ? R.string.unstar_train : R.string.star_train)
                        .setIcon(starred ? R.drawable.ic_action_starred : R.drawable.ic_action_not_starred);
            }
            menu.add(0, 2, 2, R.string.send_to_widget);
        }
        menu.add(0, 10, 10, R.string.help);
        ContextMenuPopup popup = new ContextMenuPopup(view.getContext(), menu, view);
        popup.setForceShowIcon(true);
        popup.setMenuListener(fragment);
        popup.show();
    }
}
