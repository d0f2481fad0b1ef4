package org.elvarix.orariotreni.app.activities;

import java.util.ArrayList;

import org.elvarix.orariotreni.app.views.ContextMenuPopup;
import org.elvarix.orariotreni.app.views.DetailsMenuListener;
import org.elvarix.orariotreni.model.Solution;

/**
 * The menu of a result row: 0 saves the solution offline as one timetable (on the return leg
 * together with the outward solution), 1 turns the BlaBlaCar rides off.
 */
class RowMenuListener implements DetailsMenuListener {
    private final SearchResultsFragment fragment;

    RowMenuListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onMenuAction(ContextMenuPopup popup, int action) {
        if (action == 0) {
            ArrayList<Solution> solutions = new ArrayList<>();
            if (fragment.hasOutward && fragment.outwardSolution != null) {
                solutions.add(fragment.outwardSolution);
            }
            solutions.add(popup.getSolution());
            SearchResultsFragment.showReturnSaveDialog(fragment, fragment.date, solutions, fragment.hasOutward);
        } else if (action == 1) {
            fragment.disableBlablacar();
        }
    }
}
