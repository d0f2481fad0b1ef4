/*
 * Builds the sign-in intent from the options the client holds for GOOGLE_SIGN_IN_API, passing only
 * the e-mail, profile and server client id to the in-app screen, and reads the account back from
 * the screen's result bundle.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stands in for Google Play services' Auth (Play services are not served): the Google sign-in
 * API. Its sign-in screen (SignInHubActivity) signs in the one local account.
 */
public final class Auth {

    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");

    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi() {
        @Override
        public Intent getSignInIntent(GoogleApiClient client) {
            GoogleSignInOptions options = client.getApiOptions(GOOGLE_SIGN_IN_API);
            if (options == null) {
                throw new IllegalStateException("GoogleApiClient is not built with Auth.GOOGLE_SIGN_IN_API");
            }
            return new Intent(client.getContext(), SignInHubActivity.class)
                    .putExtra(SignInHubActivity.EXTRA_EMAIL, options.isEmailRequested())
                    .putExtra(SignInHubActivity.EXTRA_PROFILE, options.isProfileRequested())
                    .putExtra(SignInHubActivity.EXTRA_SERVER_CLIENT_ID, options.getServerClientId());
        }

        @Override
        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            Bundle account = data != null ? data.getBundleExtra(SignInHubActivity.EXTRA_ACCOUNT) : null;
            return new GoogleSignInResult(account != null ? GoogleSignInAccount.fromBundle(account) : null);
        }
    };

    private Auth() {
    }
}
