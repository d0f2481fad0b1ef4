/*
 * Reads the full display size in pixels through the window manager.
 */
package display.screen.metrics.util;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;

import com.ixridor.sdk.network.entities.Dimen;

/**
 * The whole screen, system bars included.
 */
public final class ScreenMetrics {
    private ScreenMetrics() {
    }

    /**
     * getRealSize includes the system bars, so the result can be larger than
     * ViewUtils.getScreenSize for the same display.
     */
    public static Dimen getFullScreenSize(Context context) {
        Point size = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRealSize(size);
        return new Dimen(size.x, size.y);
    }
}
