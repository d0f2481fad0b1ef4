package com.ixridor.sdk.controllers;

import android.view.View;

/**
 * A view showing an ad.
 */
public interface ViewProvider {
    View getView();
}
