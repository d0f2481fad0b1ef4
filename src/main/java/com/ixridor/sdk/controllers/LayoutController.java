/*
 * Keeps one SurfaceView as the first child of the video container and drives playback from its
 * lifecycle. When the surface is created, the media player is pointed at it and PLAY is sent to
 * the listener; when it is destroyed, PAUSE is sent. attach and detach add and remove the surface,
 * reset swaps it for a fresh one, and setVideoSize lays out the existing surface again.
 */
package com.ixridor.sdk.controllers;

import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.entities.VideoAction;
import com.ixridor.sdk.network.entities.PlayerType;

/**
 * The surface a video is drawn on, centred above the controls. The video plays while the surface
 * exists and pauses when it goes.
 */
public class LayoutController implements SurfaceHolder.Callback {
    private final VideoInnerContainer container;
    private final int controlsSize;
    private ContainerPlaybackListener listener;
    private SurfaceView surface;
    private int videoWidth = RelativeLayout.LayoutParams.MATCH_PARENT;
    private int videoHeight = RelativeLayout.LayoutParams.MATCH_PARENT;

    public LayoutController(VideoInnerContainer container, float controlsSize, PlayerType playerType) {
        this.container = container;
        // Rounded to whole pixels and used as the surface's bottom margin, so the video is laid
        // out above the controls bar.
        this.controlsSize = Math.round(controlsSize);
    }

    public void setListener(ContainerPlaybackListener listener) {
        this.listener = listener;
    }

    public void setVideoSize(int width, int height) {
        videoWidth = width;
        videoHeight = height;
        if (surface != null) {
            surface.setLayoutParams(createParams());
        }
    }

    public void attach() {
        if (surface == null) {
            surface = new SurfaceView(container.getContext());
            surface.getHolder().addCallback(this);
            // Index 0 puts the surface below the container's other children, so the controls added
            // later are drawn on top of it.
            container.addView(surface, 0, createParams());
        }
    }

    public void detach() {
        if (surface != null) {
            // The callback is removed before the view, so the surface's destruction sends no PAUSE
            // through this controller.
            surface.getHolder().removeCallback(this);
            container.removeView(surface);
        }
        surface = null;
    }

    /**
     * A new surface, for a new player.
     */
    public void reset() {
        detach();
        attach();
    }

    public void release() {
        detach();
        listener = null;
    }

    private RelativeLayout.LayoutParams createParams() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        params.bottomMargin = controlsSize;
        return params;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        MediaPlayerController player = container.getMediaPlayerController();
        if (player != null) {
            // The player can be missing when the surface appears; in that case only PLAY is sent.
            player.setDisplay(holder);
        }
        if (listener != null) {
            listener.onVideoAction(VideoAction.PLAY);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // the size follows setVideoSize; the player draws to whatever size the surface has
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (listener != null) {
            listener.onVideoAction(VideoAction.PAUSE);
        }
    }
}
