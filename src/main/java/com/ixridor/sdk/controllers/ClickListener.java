package com.ixridor.sdk.controllers;

/**
 * Told the address a tap on a video leads to.
 */
public interface ClickListener {
    void onClickThrough(String url);
}
