package org.elvarix.orariotreni.app.adapters;

/**
 * A row of plain text: a notice, such as why a list is empty.
 */
public class NoteItem {
    public final String text;

    public NoteItem(String text) {
        this.text = text;
    }
}
