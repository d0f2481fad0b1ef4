package com.ixridor.sdk.web;

/**
 * The container of a page: told when the page has its content and when the ad is ready.
 */
public interface EventHandler {
    void onContentLoaded();

    void onReady();
}
