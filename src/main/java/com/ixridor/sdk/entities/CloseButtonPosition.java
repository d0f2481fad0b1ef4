package com.ixridor.sdk.entities;

import android.widget.RelativeLayout;

/**
 * Where a close button sits, as the RelativeLayout rules that put it there.
 */
public enum CloseButtonPosition {
    TOP_RIGHT(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.ALIGN_PARENT_RIGHT);

    private final int[] rules;

    CloseButtonPosition(int... rules) {
        this.rules = rules;
    }

    public int[] getRules() {
        return rules.clone();
    }
}
