/*
 * FrameLayout that maps hardware media keys onto an attached MediaPlayerControl. Headset-hook and
 * play/pause keys toggle playback and are consumed. Media stop pauses a playing player and then
 * falls through to the default handling, like every other key. The pause and unpause listeners are
 * only stored through their setters.
 */
package com.ixridor.sdk.containers;

import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.MediaController;

import com.ixridor.sdk.activities.controllers.InnerStateListener;

public class MediaControlContainer extends FrameLayout {
    protected MediaControlContainer() {
        super(null);
    }

    public void setMediaPlayer(MediaController.MediaPlayerControl player) {
        mediaPlayer = player;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back, volume, menu and call keys are left to the default handling
        if (keyCode != KeyEvent.KEYCODE_BACK && keyCode != KeyEvent.KEYCODE_VOLUME_UP
                && keyCode != KeyEvent.KEYCODE_VOLUME_DOWN && keyCode != KeyEvent.KEYCODE_MENU
                && keyCode != KeyEvent.KEYCODE_CALL && keyCode != KeyEvent.KEYCODE_ENDCALL) {
            // Returns true even when no player is attached, so these keys are consumed either way.
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK
                    || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();

                        if (onPauseListener != null) {
                        }
                    } else {
                        mediaPlayer.start();
                    }
                }
                return true;
            }
            // Stop only pauses, and only when playing; the key is still passed to the superclass.
            if (keyCode == KeyEvent.KEYCODE_MEDIA_STOP && mediaPlayer != null
                    && mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public void setOnPauseListener(PlayTimeListener listener) {
        onPauseListener = listener;
    }

    public void setOnUnpauseListener(PlayTimeListener listener) {
        onUnpauseListener = listener;
    }

    public void setOnReplayListener(InnerStateListener listener) {
    }

    // Data fields
    private MediaController.MediaPlayerControl mediaPlayer;
    private PlayTimeListener onPauseListener;
    private PlayTimeListener onUnpauseListener;
}
