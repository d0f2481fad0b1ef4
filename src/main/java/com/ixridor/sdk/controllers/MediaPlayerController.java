/*
 * Wraps one Android MediaPlayer that starts preparing its URL asynchronously as soon as it is
 * built. The player's prepared, completion and error callbacks drive the state field, and each
 * change of state goes to the state listener. Completion and errors both end in COMPLETED and tell
 * the playback listener. A play() before preparation only records the wish, which the prepared
 * callback carries out. A URL that cannot be set or prepared leaves the controller COMPLETED from
 * the start, so play() then does nothing.
 */
package com.ixridor.sdk.controllers;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import com.ixridor.sdk.entities.VideoAction;
import com.ixridor.sdk.network.logging.AdLog;

import java.io.IOException;

/**
 * Plays one media file. A play asked for before the file is prepared starts once it is; an error
 * ends the playback like its end does.
 */
public class MediaPlayerController {

    /**
     * The file played and its length in ms (-1 until known).
     */
    public final class Media {
        public String getUrl() {
            return url;
        }

        public int getDuration() {
            // Answers -1 while PREPARING instead of asking the player, which has no duration yet.
            return state == PlayerState.PREPARING ? -1 : player.getDuration();
        }
    }

    private final String url;
    private final MediaPlayer player = new MediaPlayer();
    private final Media media = new Media();
    private PlaybackListener playbackListener;
    private PlayerStateListener stateListener;
    private PlayerState state = PlayerState.PREPARING;
    /**
     * Set by play() while PREPARING and cleared by a PAUSE action in that state; read by the
     * prepared callback to start playback.
     */
    private boolean playWhenPrepared;

    MediaPlayerController(String url) {
        this.url = url;
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                setState(PlayerState.PREPARED);
                if (playWhenPrepared) {
                    play();
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                complete();
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AdLog.error("Video error " + what + " for " + MediaPlayerController.this.url);
                complete();
                // Returning true marks the error handled, so MediaPlayer does not also call the
                // completion listener; complete() has already run here.
                return true;
            }
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            AdLog.error("Video not playable: " + e.getMessage());
            // Assigned directly rather than through setState, since no state listener can be
            // attached yet inside the constructor.
            state = PlayerState.COMPLETED;
        }
    }

    private void setState(PlayerState state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }

    private void complete() {
        setState(PlayerState.COMPLETED);
        if (playbackListener != null) {
            playbackListener.onCompletion();
        }
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setStateListener(PlayerStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public Media getMedia() {
        return media;
    }

    public PlayerState getState() {
        return state;
    }

    public int getVideoWidth() {
        return state == PlayerState.PREPARING ? 0 : player.getVideoWidth();
    }

    public int getVideoHeight() {
        return state == PlayerState.PREPARING ? 0 : player.getVideoHeight();
    }

    public void setDisplay(SurfaceHolder holder) {
        player.setDisplay(holder);
    }

    public void mute() {
        player.setVolume(0, 0);
    }

    public void play() {
        // In COMPLETED nothing happens, so a finished or failed video is never restarted through
        // play().
        if (state == PlayerState.PREPARING) {
            playWhenPrepared = true;
        } else if (state != PlayerState.COMPLETED) {
            player.start();
            setState(PlayerState.PLAYING);
        }
    }

    public void handleAction(VideoAction action) {
        if (action == VideoAction.PLAY) {
            play();
        } else if (action == VideoAction.PAUSE && state == PlayerState.PLAYING) {
            player.pause();
            setState(PlayerState.PAUSED);
        } else if (action == VideoAction.PAUSE) {
            playWhenPrepared = false;
        } else {
            // What reaches here is MUTE, which gives volume 0, or anything else such as UNMUTE,
            // which gives full volume 1.
            float volume = action == VideoAction.MUTE ? 0 : 1;
            player.setVolume(volume, volume);
        }
    }

    public void release() {
        // Listeners are dropped before the player is released, so no one hears of this player
        // afterwards; the state field is left as it was.
        playbackListener = null;
        stateListener = null;
        player.release();
    }
}
