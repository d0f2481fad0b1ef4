package org.elvarix.orariotreni.app.activities;

/**
 * The steps of the FSE purchase screen.
 */
final class States {
    /** Before the form is shown. */
    static final int INITIAL = 0;
    /** The account and payment form. */
    static final int LOGIN = 1;

    private States() {}
}
