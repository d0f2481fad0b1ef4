package com.ixridor.sdk.controllers;

/**
 * Told whether the video's close button and controls show in its present state.
 */
public interface SettingsListener {
    void onSettingsApplied(boolean closeVisible, boolean controlsVisible);
}
