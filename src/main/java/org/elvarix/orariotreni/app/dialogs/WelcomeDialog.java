package org.elvarix.orariotreni.app.dialogs;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import app.common.util.helpers.Analytics;

import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.treni_lite.R;

/**
 * Greets the user on the first start after installing the app; once shown, Analytics.hasSeenWelcome
 * is true.
 */
public final class WelcomeDialog {

    private WelcomeDialog() {
    }

    public static void show(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.welcome_title)
                .setMessage(R.string.welcome_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
        AppPreferences.getInstance(activity).putBoolean(Analytics.KEY_WELCOME_SEEN, true);
    }
}
