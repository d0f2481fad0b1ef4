/*
 * Builds a new popup on each press, so its items follow the fragment's search result and the pro
 * status at that moment; the chosen id goes to the fragment.
 */
package org.elvarix.orariotreni.app.activities;

import android.support.v7.view.menu.MenuBuilder;
import android.view.View;

import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.treni_lite.R;

import app.common.util.helpers.Analytics;

/**
 * The results screen's menu button: a popup whose items the fragment's onMenuAction handles by id
 * (0 nearest solution, 1 star the search, 2 save offline, 3 help, 4 row layout, 5 remove ads).
 */
class MenuClickListener implements View.OnClickListener {
    private final SearchResultsFragment fragment;

    MenuClickListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        MenuBuilder menu = new MenuBuilder(v.getContext());
        // Items 0 and 2 need at least one solution: a null result, a null response or an empty
        // list hides both.
        boolean hasSolutions = fragment.searchResult != null && fragment.searchResult.response != null
                && !fragment.searchResult.response.solutions.isEmpty();
        if (hasSolutions) {
            menu.add(0, 0, 0, R.string.results_menu_nearest);
        }
        // Each order argument equals its id, so the items stay in id order whichever ones are left
        // out.
        menu.add(0, 1, 1, R.string.starred);
        if (hasSolutions) {
            menu.add(0, 2, 2, R.string.results_menu_save);
        }
        menu.add(0, 3, 3, R.string.help);
        menu.add(0, 4, 4, R.string.solutionsRowType);
        // Remove ads is offered only when the app is not pro.
        if (!Analytics.isPro()) {
            menu.add(0, 5, 5, R.string.results_menu_remove_ads);
        }
        ContextMenuPopup popup = new ContextMenuPopup(v.getContext(), menu, v);
        popup.setMenuListener(fragment);
        popup.show();
    }
}
