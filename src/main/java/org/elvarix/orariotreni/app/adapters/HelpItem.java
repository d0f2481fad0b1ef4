package org.elvarix.orariotreni.app.adapters;

/**
 * A help card with its text and an OK button that dismisses it.
 */
public class HelpItem {
    public final String text;

    public HelpItem(String text) {
        this.text = text;
    }
}
