package com.ixridor.sdk.activities.controllers;

import android.content.Intent;
import android.os.Bundle;

/**
 * A start of the ad activity with a controller type and a fixed set of extras.
 */
public class StartRequest implements InnerStateListener {
    private final ControllerType type;
    private final Bundle extras;

    public StartRequest(ControllerType type, Bundle extras) {
        this.type = type;
        this.extras = extras;
    }

    @Override
    public Intent fillIntent(Intent intent) {
        return intent.putExtras(extras);
    }

    @Override
    public ControllerType getControllerType() {
        return type;
    }
}
