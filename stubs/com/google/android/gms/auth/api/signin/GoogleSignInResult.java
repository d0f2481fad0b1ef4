package com.google.android.gms.auth.api.signin;

/**
 * Stands in for Google Play services' GoogleSignInResult (Play services are not served): the
 * outcome of a sign-in, successful when it carries an account.
 */
public final class GoogleSignInResult {

    private final GoogleSignInAccount account;

    public GoogleSignInResult(GoogleSignInAccount account) {
        this.account = account;
    }

    public boolean isSuccess() {
        return account != null;
    }

    /** The account, null when the sign-in failed or was cancelled. */
    public GoogleSignInAccount getSignInAccount() {
        return account;
    }
}
