package org.elvarix.orariotreni.app.activities;

import org.elvarix.orariotreni.app.dialogs.DialogCallback;

/**
 * Saves an FSE login once the master password is given; the key is kept for the screen.
 */
class AccountSaveCallback implements DialogCallback {

    private final PurchaseFSE activity;
    private final String username;
    private final String password;

    AccountSaveCallback(PurchaseFSE activity, String username, String password) {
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
