package com.ixridor.sdk.receivers;

/**
 * The view a general activity broadcast is meant for.
 */
public interface ActivityListener {
    String getViewId();
}
