package com.ixridor.sdk.controllers;

/**
 * A configuration callback of a full-screen container, which the activity tells of changes.
 */
public interface ConfigurationListener extends ConfigurationCallback {
}
