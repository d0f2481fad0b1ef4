package org.elvarix.orariotreni.app.activities;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener of the web views: a touch gives the web view the focus, so text fields in its
 * page get the keyboard; the touch itself is left to the web view.
 */
public class TouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
                if (!v.hasFocus()) {
                    v.requestFocus();
                }
                break;
        }
        return false;
    }
}
