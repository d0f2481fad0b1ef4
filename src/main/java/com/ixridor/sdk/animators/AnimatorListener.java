package com.ixridor.sdk.animators;

import android.view.View;

/**
 * Told when an animator shows a view (with the one it replaces, or null) and when it hides one.
 */
public interface AnimatorListener {
    void onShow(View shown, View previous);

    void onHide(View hidden);
}
