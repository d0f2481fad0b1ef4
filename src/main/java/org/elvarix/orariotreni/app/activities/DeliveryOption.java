package org.elvarix.orariotreni.app.activities;

/**
 * A way to get the ticket offered by the Trenitalia site: its label (HTML) and its code on the page.
 */
public class DeliveryOption {
    public String label;
    public String code;

    public DeliveryOption(String label, String code) {
        this.label = label;
        this.code = code;
    }
}
