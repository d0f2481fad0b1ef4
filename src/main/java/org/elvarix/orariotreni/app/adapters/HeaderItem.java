package org.elvarix.orariotreni.app.adapters;

/**
 * A section title in a ProviderAdapter list.
 */
public class HeaderItem {
    public final String title;

    public HeaderItem(String title) {
        this.title = title;
    }
}
