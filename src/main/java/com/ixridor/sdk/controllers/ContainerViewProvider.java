package com.ixridor.sdk.controllers;

import android.view.View;

/**
 * A view showing an ad, and the container a resize moved out of it (or null).
 */
public interface ContainerViewProvider {
    View getView();

    View getResizedView();
}
