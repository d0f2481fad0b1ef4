/*
 * Application that fetches the Sdk in onCreate and hands it out through getSdk; before onCreate
 * runs, getSdk returns null.
 */
package com.ixridor.sdk.unity;

import android.app.Application;

import com.ixridor.sdk.core.Sdk;
import com.ixridor.sdk.core.SdkProvider;

public class UnityApplication extends Application implements SdkProvider {

    private Sdk sdk;

    @Override
    public void onCreate() {
        super.onCreate();
        sdk = Sdk.getInstance();
    }

    @Override
    public final Sdk getSdk() {
        return sdk;
    }
}
