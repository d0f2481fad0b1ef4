package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Stands in for Google Play services' GoogleSignInApi (Play services are not served): starts the
 * sign-in screen and reads its result.
 */
public interface GoogleSignInApi {

    /** The intent to start for a result; the client must be built with Auth.GOOGLE_SIGN_IN_API. */
    Intent getSignInIntent(GoogleApiClient client);

    /** The result of the sign-in screen's answer; a failure for no answer (cancelled). */
    GoogleSignInResult getSignInResultFromIntent(Intent data);
}
