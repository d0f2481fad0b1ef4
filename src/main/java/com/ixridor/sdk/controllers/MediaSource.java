/*
 * Chooses which of a video's media files to play for a screen width and keeps the choice as an
 * index into the video data. load() must run before getMediaFile(), and isValid() tells whether
 * any entry had a URL.
 */
package com.ixridor.sdk.controllers;

import android.content.Context;

import com.ixridor.sdk.entities.video.VideoData;
import com.ixridor.sdk.network.entities.Dimen;

/**
 * Picks the media file of a video for the screen: the widest that fits its width, else the
 * narrowest.
 */
public class MediaSource {
    private final Dimen screen;
    private final VideoData data;
    private int chosen = -1;

    public MediaSource(Context context, Dimen screen, VideoData data) {
        this.screen = screen;
        this.data = data;
    }

    public void load() {
        chosen = -1;
        int narrowest = -1;
        for (int i = 0; i < data.getMediaCount(); i++) {
            if (data.getMediaUrl(i) == null) {
                continue;
            }
            // E.g. with screen width 720 and widths 480, 1080 and 640, the 640 entry is chosen;
            // with widths 1080 and 1440 none fits, so the narrowest, 1080, is used below.
            if (data.getWidth(i) <= screen.width && (chosen < 0 || data.getWidth(i) > data.getWidth(chosen))) {
                chosen = i;
            }
            if (narrowest < 0 || data.getWidth(i) < data.getWidth(narrowest)) {
                narrowest = i;
            }
        }
        if (chosen < 0) {
            chosen = narrowest;
        }
    }

    public boolean isValid() {
        return chosen >= 0;
    }

    public String getMediaFile() {
        return data.getMediaUrl(chosen);
    }

    public VideoData getCreative() {
        return data;
    }
}
