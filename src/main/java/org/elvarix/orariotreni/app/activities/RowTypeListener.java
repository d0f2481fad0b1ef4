package org.elvarix.orariotreni.app.activities;

import android.content.DialogInterface;

/**
 * The row type dialog: keeps the chosen type in the settings and redraws the rows with it.
 */
class RowTypeListener implements DialogInterface.OnClickListener {
    private final SearchResultsFragment fragment;

    RowTypeListener(SearchResultsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        fragment.settings.setRowType(which);
        fragment.rowType = which;
        if (fragment.getResultsAdapter() != null) {
            fragment.getResultsAdapter().setRowType(which);
        }
    }
}
