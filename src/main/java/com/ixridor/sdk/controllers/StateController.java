package com.ixridor.sdk.controllers;

/**
 * Works out, from a video's state and settings, whether its close button and controls show: the
 * controls while it plays or is paused; the close button always (SHOW), at the end, or as soon as
 * a video of unknown length plays.
 */
public class StateController {
    private final SettingsListener listener;
    private boolean enabled;
    private int duration = -1;

    public StateController(SettingsListener listener) {
        this.listener = listener;
    }

    public void setState(VideoSettings settings, VideoState state) {
        if (enabled) {
            boolean close = settings.getCloseButtonShowBehavior() == CloseButtonShowBehavior.SHOW
                    || state == VideoState.PLAYBACK_COMPLETE || (state == VideoState.PLAYING && duration <= 0);
            listener.onSettingsApplied(close, state == VideoState.PLAYING || state == VideoState.PAUSED);
        }
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * In ms; 0 or less when unknown.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }
}
