package com.ixridor.sdk.controllers;

/**
 * Makes one player per preparation of a media file.
 */
public class MediaPlayerFactory {
    private String mediaFile;
    private boolean prepared;

    public void setMediaFile(String mediaFile) {
        this.mediaFile = mediaFile;
    }

    public void prepare() {
        prepared = mediaFile != null;
    }

    /**
     * A player for the prepared file, or null when nothing is prepared (any more).
     */
    public MediaPlayerController create() {
        if (!prepared) {
            return null;
        }
        prepared = false;
        return new MediaPlayerController(mediaFile);
    }
}
