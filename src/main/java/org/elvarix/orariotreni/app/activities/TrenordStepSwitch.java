package org.elvarix.orariotreni.app.activities;

/**
 * The case of each Trenord step (from LOGIN on), indexed by step - 1: 1 for the login form, 2
 * for the payment pages.
 */
final class TrenordStepSwitch {
    static final int[] CASES = new int[TrenordStep.PAYMENT];

    static {
        CASES[TrenordStep.LOGIN - 1] = 1;
        CASES[TrenordStep.PAYMENT - 1] = 2;
    }

    private TrenordStepSwitch() {}
}
