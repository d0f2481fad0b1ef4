package com.google.android.gms.auth.api.signin;

import android.net.Uri;
import android.os.Bundle;

/**
 * Stands in for Google Play services' GoogleSignInAccount (Play services are not served): the
 * signed-in account, with only what the sign-in options asked for (others are null).
 */
public final class GoogleSignInAccount {

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    /** Stand-in only: made by the sign-in screen. */
    public GoogleSignInAccount(String id, String idToken, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }

    /** Stand-in only: the account as the sign-in screen's result carries it. */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putString("id", id);
        bundle.putString("idToken", idToken);
        bundle.putString("email", email);
        bundle.putString("displayName", displayName);
        bundle.putParcelable("photoUrl", photoUrl);
        return bundle;
    }

    /** Stand-in only: the account of a bundle toBundle made. */
    public static GoogleSignInAccount fromBundle(Bundle bundle) {
        return new GoogleSignInAccount(bundle.getString("id"), bundle.getString("idToken"), bundle.getString("email"),
                bundle.getString("displayName"), (Uri) bundle.getParcelable("photoUrl"));
    }
}
