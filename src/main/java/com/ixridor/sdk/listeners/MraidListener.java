/*
 * Receives each command an ad's MRAID script issues, with its arguments, through one method per
 * command so the host can act on it.
 */
package com.ixridor.sdk.listeners;

/**
 * The MRAID commands an ad's script sends.
 */
public interface MraidListener {
    void onMraidOpen(String url);

    void onMraidClose();

    void onMraidExpand(String url);

    void onMraidResize(int width, int height);

    void onMraidUseCustomClose(boolean useCustomClose);

    void onMraidOrientation(int orientation);

    void onMraidPlayVideo(String url);
}
