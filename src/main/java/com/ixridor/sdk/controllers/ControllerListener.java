package com.ixridor.sdk.controllers;

import android.view.View;

/**
 * Gives a controller the view it works on.
 */
public interface ControllerListener {
    View getView();
}
