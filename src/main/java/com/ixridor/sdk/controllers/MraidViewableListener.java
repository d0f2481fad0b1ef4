package com.ixridor.sdk.controllers;

/**
 * The ad called mraid.playVideo(url): the player covers the ad while it plays.
 */
public interface MraidViewableListener {
    void onPlayVideoRequested(String url);
}
