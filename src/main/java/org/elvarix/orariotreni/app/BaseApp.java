package org.elvarix.orariotreni.app;

import android.app.Application;

/**
 * Owns the single ad SDK instance and hands it out through a().
 */
public class BaseApp extends Application implements com.ixridor.sdk.j.b_2 {

    private com.ixridor.sdk.j.a_2 sdk;

    @Override
    public final com.ixridor.sdk.j.a_2 a() {
        return sdk;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Made in onCreate, so a() returns null before the application is created.
        sdk = com.ixridor.sdk.j.a_2.a();
    }

}
