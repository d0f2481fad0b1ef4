package com.ixridor.sdk.containers;

/**
 * The host of a video container.
 */
public interface InnerListener {
    void onPrepared(VideoInnerContainer container);

    void onError(String message);

    void onPlaybackComplete(boolean closeOnComplete);

    /**
     * The container asks for its position and size.
     */
    void onUpdateRequested(VideoInnerContainer container);

    void onClose();
}
