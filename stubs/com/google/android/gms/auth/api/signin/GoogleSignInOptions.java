package com.google.android.gms.auth.api.signin;

/**
 * Stands in for Google Play services' GoogleSignInOptions (Play services are not served): what a
 * sign-in asks of the account: its e-mail, its profile (name and photo) and an id token for the
 * app's server.
 */
public final class GoogleSignInOptions {

    /** The account's id and profile. */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new Builder().requestProfile().build();

    private final boolean email;
    private final boolean profile;
    private final String serverClientId;

    GoogleSignInOptions(boolean email, boolean profile, String serverClientId) {
        this.email = email;
        this.profile = profile;
        this.serverClientId = serverClientId;
    }

    public String getServerClientId() {
        return serverClientId;
    }

    public boolean isIdTokenRequested() {
        return serverClientId != null;
    }

    /** Stand-in only: whether the e-mail is asked for. */
    public boolean isEmailRequested() {
        return email;
    }

    /** Stand-in only: whether the name and photo are asked for. */
    public boolean isProfileRequested() {
        return profile;
    }

    public static final class Builder {
        private boolean email;
        private boolean profile;
        private String serverClientId;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            email = options.email;
            profile = options.profile;
            serverClientId = options.serverClientId;
        }

        public Builder requestEmail() {
            email = true;
            return this;
        }

        public Builder requestProfile() {
            profile = true;
            return this;
        }

        /** An id token for the server of the given OAuth client id. */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(email, profile, serverClientId);
        }
    }
}
