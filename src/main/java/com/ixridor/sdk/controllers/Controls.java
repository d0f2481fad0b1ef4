/*
 * Builds a bottom-aligned bar of three equal-width buttons inside the video container. The play
 * and sound buttons flip local flags, send the matching VideoAction to the container and redraw
 * their icons, and the third asks the display listener to toggle full screen. The flags are only
 * the bar's own record of state, and they change only through taps or reset.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import adform.sdk.res.values.AdformDefaults;

import com.ixridor.sdk.containers.VideoInnerContainer;
import com.ixridor.sdk.entities.VideoAction;
import com.ixridor.sdk.network.entities.ControlsMode;
import com.ixridor.sdk.network.entities.PlayerType;

/**
 * The bar under a video: play/pause, sound on/off and full screen.
 */
public class Controls {
    private final LinearLayout bar;
    private final ImageButton play;
    private final ImageButton sound;
    /**
     * Starts true because a new player starts playing, matching the pause icon the play button is
     * created with.
     */
    private boolean playing = true;
    private boolean muted;

    public Controls(Context context, final VideoInnerContainer container, final DisplayListener displayListener,
                    ControlsMode mode, PlayerType playerType) {
        bar = new LinearLayout(context);
        bar.setBackgroundColor(0x99000000);
        play = addButton(context, android.R.drawable.ic_media_pause);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag flips before the action is sent, so the action names the new state: a
                // tap while playing sends PAUSE.
                playing = !playing;
                container.onVideoAction(playing ? VideoAction.PLAY : VideoAction.PAUSE);
                showState();
            }
        });
        sound = addButton(context, android.R.drawable.ic_lock_silent_mode_off);
        sound.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                container.onVideoAction(muted ? VideoAction.MUTE : VideoAction.UNMUTE);
                showState();
            }
        });
        addButton(context, android.R.drawable.ic_menu_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayListener.onFullscreenToggle();
            }
        });
        // DEFAULT mode takes the default controls height; any other mode, null included, takes the
        // other dimension.
        int height = context.getResources().getDimensionPixelSize(mode == ControlsMode.DEFAULT
                ? AdformDefaults.defaultControlsSize : AdformDefaults.controlsSize);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(bar, params);
    }

    private ImageButton addButton(Context context, int icon) {
        ImageButton button = new ImageButton(context);
        button.setImageResource(icon);
        button.setBackgroundColor(Color.TRANSPARENT);
        // A width of 0 with weight 1 splits the bar evenly, so each of the three buttons gets a
        // third.
        bar.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        return button;
    }

    private void showState() {
        play.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        sound.setImageResource(muted ? android.R.drawable.ic_lock_silent_mode : android.R.drawable.ic_lock_silent_mode_off);
    }

    public void setVisible(boolean visible) {
        bar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * A new player starts playing.
     */
    public void reset() {
        // muted is left as it was, so the sound icon keeps its state across players.
        playing = true;
        showState();
    }
}
