package org.elvarix.appbackend.client;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;

import helper.ui.dialog.util.DialogUtils;
import org.elvarix.appbackend.client.model.BackendUser;
import org.elvarix.appbackend.client.model.SessionRequest;
import org.elvarix.appbackend.client.model.SessionResponse;
import org.elvarix.orariotreni.app.utils.AppPreferences;
import org.elvarix.orariotreni.net.model.GsonConverter;
import org.elvarix.orm.UserStore;
import org.elvarix.treni_lite.R;

import retrofit.RestAdapter;

/**
 * The session with the app's backend. isLoggedIn tells whether a session token is stored; getApi
 * builds the BackendApi client on the server address setting (the code names no backend address:
 * its requests go to <server>/appbackend), sending the token with every request. start exchanges
 * a sign-in (Google id token or OAuth code) for a session off the main thread: POST /session,
 * then GET /users/me, kept as the signed-in BackendUser; the login screen it was made for then
 * returns RESULT_OK with the user in "user" and closes, or tells login_failed.
 */
public class BackendSession {

    private static final String TAG = "BackendSession";
    static final String HOST = "appbackend";
    private static final String PREFS = "backend_session";
    private static final String KEY_TOKEN = "auth_token";
    private static final String KEY_USER_ID = "user_id";

    private final Context context;
    private final LoginActivity owner;
    private volatile boolean finished;

    public BackendSession(Context context) {
        this(context, null);
    }

    /** A session whose login reports to the login screen owner. */
    public BackendSession(Context context, LoginActivity owner) {
        this.context = context.getApplicationContext();
        this.owner = owner;
    }

    public boolean isLoggedIn() {
        return prefs().getString(KEY_TOKEN, null) != null;
    }

    /** The backend's id of the signed-in user, or null. */
    public String getUserId() {
        return prefs().getString(KEY_USER_ID, null);
    }

    /** Forgets the session and the signed-in user. */
    public void logout() {
        prefs().edit().clear().commit();
        UserStore.of(BackendUser.class).set(null);
    }

    /**
     * The backend client; its calls are synchronous (not on the main thread) and throw
     * RetrofitError when they fail. Throws IllegalStateException when no server address is set.
     */
    public BackendApi getApi() {
        String server = AppPreferences.getInstance(context).getServerAddress();
        if (server == null || server.isEmpty()) {
            throw new IllegalStateException("no server address set: the backend has no address");
        }
        if (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        final String token = prefs().getString(KEY_TOKEN, null);
        return new RestAdapter.Builder()
                .setEndpoint(server + "/" + HOST)
                .setConverter(new GsonConverter(new Gson()))
                .setRequestInterceptor(request -> {
                    if (token != null) {
                        request.addHeader("Authorization", "Bearer " + token);
                    }
                })
                .build()
                .create(BackendApi.class);
    }

    /** Logs in with the first request the backend accepts, off the main thread. */
    public void start(final SessionRequest... requests) {
        finished = false;
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            BackendUser user = null;
            for (int i = 0; i < requests.length && user == null; i++) {
                try {
                    user = login(requests[i]);
                } catch (RuntimeException e) {
                    Log.w(TAG, "login failed", e);
                    prefs().edit().clear().commit();
                }
            }
            final BackendUser result = user;
            main.post(() -> onFinished(result));
        }, "backend-session").start();
    }

    /** True once a started login has ended, either way. */
    public boolean isFinished() {
        return finished;
    }

    /** Opens the session and stores the token and the signed-in user. */
    BackendUser login(SessionRequest request) {
        SessionResponse session = getApi().getSession(request);
        prefs().edit().putString(KEY_TOKEN, session.authToken).putString(KEY_USER_ID, session.userId).commit();
        BackendUser user = getApi().getMe();
        UserStore.of(BackendUser.class).set(user);
        return user;
    }

    private void onFinished(BackendUser user) {
        finished = true;
        if (owner == null) {
            return;
        }
        if (owner.progressDialog != null) {
            owner.progressDialog.dismiss();
        }
        if (user != null) {
            owner.setResult(Activity.RESULT_OK, new Intent().putExtra("user", user));
            owner.finish();
        } else {
            DialogUtils.showDialog(owner, 0, R.string.login_failed, null);
        }
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
