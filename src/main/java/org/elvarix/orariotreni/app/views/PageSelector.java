package org.elvarix.orariotreni.app.views;

/**
 * A screen made of pages that other code can switch to.
 */
public interface PageSelector {
    /** Shows the page at the given index. */
    void selectPage(int index);
}
