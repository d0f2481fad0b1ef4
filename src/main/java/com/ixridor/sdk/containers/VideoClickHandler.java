/*
 * Handles a click-through on a video. It pauses playback, then asks the system to view the address
 * in a new task, and logs an error when no app can open it.
 */
package com.ixridor.sdk.containers;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.ixridor.sdk.controllers.ClickListener;
import com.ixridor.sdk.entities.VideoAction;
import com.ixridor.sdk.network.logging.AdLog;

/**
 * A tap on the video pauses it and opens its address.
 */
final class VideoClickHandler implements ClickListener {
    private final VideoInnerContainer container;

    VideoClickHandler(VideoInnerContainer container) {
        this.container = container;
    }

    @Override
    public void onClickThrough(String url) {
        // The pause comes before the start, so the video is stopped even when nothing opens the
        // address.
        container.onVideoAction(VideoAction.PAUSE);
        try {
            // NEW_TASK is needed because the container's context need not be an activity.
            container.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            AdLog.error("Nothing opens " + url);
        }
    }
}
