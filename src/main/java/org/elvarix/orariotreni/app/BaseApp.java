package org.elvarix.orariotreni.app;

import android.app.Application;

import com.ixridor.sdk.core.ContainerStore;
import com.ixridor.sdk.core.Sdk;
import com.ixridor.sdk.core.SdkComponent;
import com.ixridor.sdk.utils.AdApplication;

/**
 * Owns the single ad SDK instance and hands it out through getSdk().
 */
public class BaseApp extends Application implements AdApplication {

    private Sdk sdk;

    @Override
    public final Sdk getSdk() {
        return sdk;
    }

    @Override
    public final ContainerStore getContainerStore() {
        return sdk.getContainerStore();
    }

    @Override
    public final SdkComponent getComponent() {
        return new SdkComponent(this, sdk.getContainerStore());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Made in onCreate, so getSdk() returns null before the application is created.
        sdk = Sdk.getInstance();
    }

}
