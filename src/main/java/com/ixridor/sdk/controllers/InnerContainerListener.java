package com.ixridor.sdk.controllers;

/**
 * Marks a view that hosts ad content in the place of an ad, inline or full screen.
 */
public interface InnerContainerListener {
}
