package org.elvarix.orariotreni.app.adapters;

/**
 * The warning that a route lists only some of the train's stops.
 */
public class PartialRouteItem {
    public final String text;

    public PartialRouteItem(String text) {
        this.text = text;
    }
}
