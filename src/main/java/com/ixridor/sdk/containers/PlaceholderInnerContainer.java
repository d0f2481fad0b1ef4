/*
 * Shows a red container that holds a bitmap snapshot of a given view, drawn once at construction
 * at the size given by the Dimen. destroy recycles the bitmap and clears the reference, so
 * getScreenshot returns null afterwards.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.ixridor.sdk.network.entities.Dimen;

public class PlaceholderInnerContainer extends BaseInnerContainer {
    private Bitmap screenshot;

    public PlaceholderInnerContainer(Context context, View view, Dimen dimen) {
        super(context);
        setBackgroundColor(Color.RED);
        int width = dimen.width;
        int height = dimen.height;
        Bitmap bitmap = null;
        // No bitmap is made for a null view or a zero width or height, so getScreenshot returns
        // null. A 320 by 50 Dimen gives an ARGB_8888 bitmap of 64,000 bytes, at four bytes per
        // pixel.
        if (!(view == null || width == 0 || height == 0)) {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Lays the view out at the snapshot size before drawing.
            view.layout(0, 0, width, height);
            view.draw(canvas);
        }
        this.screenshot = bitmap;
    }

    @Override
    public final void updateVisibility(int... values) {
    }

    @Override
    protected final void init() {
    }

    public Bitmap getScreenshot() {
        return this.screenshot;
    }

    @Override
    public final void destroy() {
        super.destroy();
        if (this.screenshot != null) {
            this.screenshot.recycle();
        }
        this.screenshot = null;
    }
}
