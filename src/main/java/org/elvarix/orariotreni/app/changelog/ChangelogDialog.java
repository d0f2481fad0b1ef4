/*
 * Shows the changelog title and text from string resources in a dialog, with an OK button that
 * only closes it. The class has only a static method.
 */
package org.elvarix.orariotreni.app.changelog;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import org.elvarix.treni_lite.R;

/**
 * Tells what changed in this version of the app.
 */
public final class ChangelogDialog {

    private ChangelogDialog() {
    }

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.changelog_title)
                .setMessage(R.string.changelog)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
