/*
 * Checks connectivity when a request is sent, then posts either the ad server's answer or a
 * NETWORK error to the main thread through one shared handler.
 */
package com.ixridor.sdk.network.connection;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.ixridor.sdk.controllers.BannerCallback;
import com.ixridor.sdk.loader.AdRequestParams;
import com.ixridor.sdk.network.AdServer;
import com.ixridor.sdk.network.errors.AdError;

/**
 * Sends ad requests to the ad server; answers come back on the main thread. Disconnecting drops
 * the answers still on their way.
 */
public final class ConnectionManager {
    private static ConnectionManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ConnectionManager(Context context) {
        this.context = context;
    }

    /**
     * Built once with the application context, so the singleton keeps no activity alive; later
     * calls ignore their context argument.
     */
    public static synchronized ConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConnectionManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Without a connection the answer is a NETWORK error.
     */
    public void send(final AdRequestParams params, final BannerCallback callback) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        // Connectivity is read at send time, and the posted task uses this captured value even if
        // the network changes before it runs.
        final boolean connected = network != null && network.isConnected();
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(connected ? AdServer.answer(params)
                        : new AdError(AdError.Type.NETWORK, "No network connection"));
            }
        });
    }

    public void disconnect() {
        // A null token removes every pending callback and message of the shared handler, so queued
        // answers of all requests are dropped.
        handler.removeCallbacksAndMessages(null);
    }
}
