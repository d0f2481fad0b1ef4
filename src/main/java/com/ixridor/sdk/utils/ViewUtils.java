package com.ixridor.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.support.v4.view.ViewCompat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.ixridor.sdk.network.entities.Dimen;

import java.util.UUID;

/**
 * Small view and screen helpers of the SDK.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /**
     * The display size the app can use, in px.
     */
    public static Dimen getScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new Dimen(metrics.widthPixels, metrics.heightPixels);
    }

    /**
     * An id no other view gets, for the broadcasts meant for this view.
     */
    public static String createUniqueId(View view) {
        return view.getClass().getSimpleName() + "-" + UUID.randomUUID();
    }

    /**
     * Tells the observer the status bar height once an activity's window has been laid out; other
     * contexts have no window to measure.
     */
    public static void registerStatusBarCallback(Context context, final StatusBarHeightObserver observer) {
        if (context instanceof Activity) {
            final View decor = ((Activity) context).getWindow().getDecorView();
            decor.post(new Runnable() {
                @Override
                public void run() {
                    Rect frame = new Rect();
                    decor.getWindowVisibleDisplayFrame(frame);
                    observer.onStatusBarHeight(frame.top);
                }
            });
        }
    }

    /**
     * The status bar height the system declares, 0 if it declares none.
     */
    public static int getStatusBarHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public static void setLayerType(View view, int layerType) {
        view.setLayerType(layerType, null);
    }

    public static int generateViewId() {
        return ViewCompat.generateViewId();
    }

    /**
     * Turns an HTML fragment into a page that fills the view without margins; a full page, or
     * wrap false, is left as it is.
     */
    public static String wrapContent(String html, boolean wrap) {
        if (!wrap || html.trim().toLowerCase().startsWith("<html")) {
            return html;
        }
        return "<html><head><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<style>body{margin:0;padding:0}</style></head><body>" + html + "</body></html>";
    }

    public static int dpToPx(int dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }

    /**
     * The size the params ask for; MATCH_PARENT and WRAP_CONTENT count as 0.
     */
    public static Dimen getLayoutSize(ViewGroup.LayoutParams params) {
        return new Dimen(Math.max(params.width, 0), Math.max(params.height, 0));
    }

    /**
     * True while an ad activity shows a container taken out of an inline view.
     */
    public static boolean isExpanding(Context context) {
        return ((AdApplication) context.getApplicationContext()).getContainerStore().getContainer() != null;
    }

    /**
     * Lets a container slide in from outside the group's bounds.
     */
    public static void prepareView(ViewGroup group) {
        group.setClipChildren(false);
        group.setClipToPadding(false);
    }
}
