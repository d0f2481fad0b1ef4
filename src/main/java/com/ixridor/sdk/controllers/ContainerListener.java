package com.ixridor.sdk.controllers;

/**
 * Owner of a close button.
 */
public interface ContainerListener {
    void onClose();
}
