package com.ixridor.sdk.controllers;

/**
 * The configuration controller of a full-screen container, which the activity tells of changes.
 */
public class DefaultConfigurationController extends ConfigurationController {
    public DefaultConfigurationController(ConfigurationListener listener) {
        super(listener);
    }

    public void updateSettings() {
        notifyChanged();
    }
}
