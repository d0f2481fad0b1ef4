package org.elvarix.orariotreni.app.activities;

import org.elvarix.orariotreni.app.dialogs.DialogCallback;

/**
 * Saves a Trenord login once the master password is given; the key is kept for the screen.
 */
class SaveAccountCallback implements DialogCallback {

    private final PurchaseTrenord activity;
    private final String username;
    private final String password;

    SaveAccountCallback(PurchaseTrenord activity, String username, String password) {
        this.activity = activity;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onKeyEntered(String key) {
        activity.ticketsKey = key;
        activity.saveAccount(username, password);
    }

    @Override
    public void onCancel() {
        // without the password nothing is saved
    }
}
