package com.ixridor.sdk.controllers;

import android.view.View;

/**
 * Gives the MRAID hub the view an ad is shown in.
 */
public interface ViewStateListener {
    View getView();
}
