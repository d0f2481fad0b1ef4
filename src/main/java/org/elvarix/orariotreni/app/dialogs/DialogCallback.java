package org.elvarix.orariotreni.app.dialogs;

/**
 * The answer of a ConfirmDialog.
 */
public interface DialogCallback {

    /** The user typed the right master password; key unlocks the encrypted accounts and payment methods. */
    void onKeyEntered(String key);

    /** The user closed the dialog without a password. */
    void onCancel();
}
