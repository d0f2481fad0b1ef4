package com.ixridor.sdk.controllers;

import com.ixridor.sdk.entities.VideoAction;

/**
 * Takes the actions of the video controls.
 */
public interface ContainerPlaybackListener {
    void onVideoAction(VideoAction action);
}
