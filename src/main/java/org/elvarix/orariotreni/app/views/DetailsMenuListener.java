package org.elvarix.orariotreni.app.views;

/**
 * Receives the item chosen in a {@link ContextMenuPopup}.
 */
public interface DetailsMenuListener {
    /**
     * Called with the popup, whose tag or solution tells which row it was opened for, and the id
     * of the chosen menu item.
     */
    void onMenuAction(ContextMenuPopup popup, int action);
}
