package org.elvarix.orariotreni.app.activities;

/**
 * The steps of the Trenord purchase screen.
 */
final class TrenordStep {
    /** Before the form is shown. */
    static final int INITIAL = 0;
    /** The account and payment form; Next logs in on the site. */
    static final int LOGIN = 1;
    /** The site's payment pages. */
    static final int PAYMENT = 2;

    private TrenordStep() {}
}
