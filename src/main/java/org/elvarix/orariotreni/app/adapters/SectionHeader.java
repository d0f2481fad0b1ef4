package org.elvarix.orariotreni.app.adapters;

/**
 * The head of a section of a list: a title, or the column names of the stops that follow.
 */
public class SectionHeader {
    public final String title;
    public final boolean columns;

    public SectionHeader(String title) {
        this.title = title;
        this.columns = false;
    }

    public SectionHeader(boolean columns) {
        this.title = null;
        this.columns = columns;
    }
}
