/*
 * Collects named dimensions, then computes a clipped size and a centred position and returns both
 * in a Bundle; callers go put, then calculate, which validates by itself, then build.
 */
package com.ixridor.sdk.params;

import android.os.Bundle;

import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.errors.CalculationException;

import java.util.HashMap;

/**
 * Works out an expanded ad's place: the asked size (INPUT_RESIZE_DIMEN) fitted into the screen
 * (INPUT_SCREEN_SIZE) and centred in it. The result holds OUTPUT_EXPANDED_SIZE and OUTPUT_CUR_POS.
 */
public class ExpandParamsBuilder {
    /**
     * Inputs are keyed by plain strings; a second put under the same key replaces the first.
     */
    private final HashMap<String, Dimen> input = new HashMap<>();
    private Dimen size;
    private Point position;

    public ExpandParamsBuilder put(String key, Dimen value) {
        input.put(key, value);
        return this;
    }

    public ExpandParamsBuilder validate() throws CalculationException {
        Dimen screen = input.get("INPUT_SCREEN_SIZE");
        Dimen asked = input.get("INPUT_RESIZE_DIMEN");
        if (screen == null || asked == null) {
            throw new CalculationException("Screen size and expand size are both needed");
        }
        if (asked.width <= 0 || asked.height <= 0) {
            throw new CalculationException("Invalid expand size " + asked);
        }
        return this;
    }

    public ExpandParamsBuilder calculate() throws CalculationException {
        validate();
        Dimen screen = input.get("INPUT_SCREEN_SIZE");
        Dimen asked = input.get("INPUT_RESIZE_DIMEN");
        // Each side is clipped to the screen on its own: asking 400x300 on a 360x640 screen gives
        // 360x300.
        size = new Dimen(Math.min(asked.width, screen.width), Math.min(asked.height, screen.height));
        // Integer division rounds an odd leftover down; the 360x300 size above lands at (0, 170).
        position = new Point((screen.width - size.width) / 2, (screen.height - size.height) / 2);
        return this;
    }

    public Bundle build() {
        Bundle bundle = new Bundle();
        // Before calculate has run, size and position are null, so the bundle holds nulls under
        // both keys.
        bundle.putSerializable("OUTPUT_EXPANDED_SIZE", size);
        bundle.putSerializable("OUTPUT_CUR_POS", position);
        return bundle;
    }
}
