package org.elvarix.orariotreni.app.pro.dialogs;

/**
 * Told by FilterDialog once the chosen regions of the strikes list are stored.
 */
public interface StrikeFilterListener {
    void onFilterChanged();
}
