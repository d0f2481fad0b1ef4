package com.ixridor.sdk.controllers;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.ixridor.sdk.activities.AdActivity;
import com.ixridor.sdk.activities.controllers.ControllerType;
import com.ixridor.sdk.activities.controllers.StartRequest;
import com.ixridor.sdk.containers.BaseCoreContainer;
import com.ixridor.sdk.containers.BaseInnerContainer;
import com.ixridor.sdk.network.entities.AnimationType;
import com.ixridor.sdk.utils.AdApplication;

/**
 * Moves the video of an inline view into the ad activity and back.
 */
public class FullscreenController {
    private final Context context;
    private final ControllerListener listener;
    private boolean fullscreen;

    public FullscreenController(Context context, ControllerListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * Parks the video in the container store, where the ad activity's video controller takes it.
     */
    public void enterFullscreen(BaseInnerContainer video) {
        ((AdApplication) context.getApplicationContext()).getContainerStore().setVideoContainer(video);
        Bundle extras = new Bundle();
        extras.putInt("OUTPUT_ANIMATION_TYPE", AnimationType.FADE.ordinal());
        AdActivity.start(context, new StartRequest(ControllerType.VIDEO, extras));
        fullscreen = true;
    }

    /**
     * The inline view takes its video back.
     */
    public void exitFullscreen() {
        fullscreen = false;
        ((AdApplication) context.getApplicationContext()).getContainerStore().setVideoContainer(null);
        View view = listener.getView();
        if (view instanceof BaseCoreContainer) {
            ((BaseCoreContainer) view).onAttach();
        }
    }

    /**
     * After a restore the video is still in the ad activity.
     */
    public void restoreFullscreen() {
        fullscreen = true;
    }
}
