package com.ixridor.sdk.receivers;

import com.ixridor.sdk.network.entities.ExpandType;

/**
 * The inline view an expand belongs to: the expand commands for its id reach it.
 */
public interface ExpandListener {
    String getViewId();

    void onExpandStarted();

    void onClick();

    void onExpandFinished(ExpandType type);
}
