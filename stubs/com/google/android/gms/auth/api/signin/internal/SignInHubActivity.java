package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Stands in for Google Play services' sign-in screen (Play services are not served): it signs in
 * the one local account at once and answers with it, holding what the options asked for. Its id
 * token is an unsigned JWT ("alg": "none") naming the account and the server's client id, which
 * the local replacement server's session route accepts for the accounts of its data.
 */
public class SignInHubActivity extends Activity {

    public static final String EXTRA_EMAIL = "signin.email";
    public static final String EXTRA_PROFILE = "signin.profile";
    public static final String EXTRA_SERVER_CLIENT_ID = "signin.serverClientId";
    public static final String EXTRA_ACCOUNT = "googleSignInAccount";

    static final String ACCOUNT_ID = "local-1";
    static final String ACCOUNT_EMAIL = "mario.rossi@example.it";
    static final String ACCOUNT_NAME = "Mario Rossi";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        String clientId = request.getStringExtra(EXTRA_SERVER_CLIENT_ID);
        GoogleSignInAccount account = new GoogleSignInAccount(ACCOUNT_ID, clientId != null ? idToken(clientId) : null,
                request.getBooleanExtra(EXTRA_EMAIL, false) ? ACCOUNT_EMAIL : null,
                request.getBooleanExtra(EXTRA_PROFILE, false) ? ACCOUNT_NAME : null, null);
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACCOUNT, account.toBundle()));
        finish();
    }

    private static String idToken(String clientId) {
        try {
            long now = System.currentTimeMillis() / 1000;
            JSONObject claims = new JSONObject().put("iss", "https://accounts.google.com").put("aud", clientId)
                    .put("sub", ACCOUNT_ID).put("email", ACCOUNT_EMAIL).put("name", ACCOUNT_NAME)
                    .put("iat", now).put("exp", now + 3600);
            return encode("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + encode(claims.toString()) + ".";
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String json) {
        return Base64.encodeToString(json.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }
}
