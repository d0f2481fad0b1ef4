package org.elvarix.orariotreni.app.adapters;

/**
 * Blank space between rows: large in place of a card, else a small gap.
 */
public class PaddingItem {
    public final boolean large;

    public PaddingItem() {
        this(false);
    }

    public PaddingItem(boolean large) {
        this.large = large;
    }
}
