package org.elvarix.orariotreni.app.adapters;

/**
 * A list slot that shows nothing; it keeps the positions of the rows after it fixed.
 */
public class EmptyItem {
}
