/*
 * The setters only store values. Nothing reaches the page until updateVisibility batches the
 * requested codes into one mraid._update script, turning pixel rects into dp with the density read
 * at construction. Changes sent before setWebView, or after destroy, are dropped. Page commands
 * come in through the Commands bridge and are posted to the main looper. Each command does nothing
 * once destroy has cleared the listener. createVisibilityChange and createViewabilityChange only
 * build scripts, which the caller passes to sendChange.
 */
package com.ixridor.sdk.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.ixridor.sdk.containers.AdWebView;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewPosition;
import com.ixridor.sdk.listeners.MraidListener;
import com.ixridor.sdk.network.entities.AdState;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.entities.PlacementType;

/**
 * The MRAID bridge of one web view: keeps what the ad is told (sizes in dp, position, placement,
 * state), sends it to the page's mraid object, and hands the page's commands to the listener.
 * The codes of updateVisibility name what to send: CURRENT_POSITION (position and size),
 * DEFAULT_POSITION, MAX_SIZE, SCREEN_SIZE, STATE, and READY (state, placement and the ready event).
 */
public class MraidController {
    /**
     * Codes for updateVisibility. Several can be passed in one call, and they go to the page
     * together as a single update.
     */
    public static final int CURRENT_POSITION = 0;
    public static final int DEFAULT_POSITION = 1;
    public static final int MAX_SIZE = 2;
    public static final int SCREEN_SIZE = 3;
    public static final int STATE = 6;
    /**
     * Sends state, placement type and ready:true. The page's script fires its ready event only the
     * first time it sees ready.
     */
    public static final int READY = 7;

    /**
     * The page's mraid object; wrapped pages get it before their own scripts.
     */
    public static final String SCRIPT = "(function(){var s={state:'loading',placementType:'inline',viewable:false},"
            + "l={},b=window.AdformMraid;function f(e,a){(l[e]||[]).slice().forEach(function(h){h.apply(null,a||[])})}"
            + "window.mraid={getVersion:function(){return '2.0'},getState:function(){return s.state},"
            + "getPlacementType:function(){return s.placementType},isViewable:function(){return s.viewable},"
            + "getMaxSize:function(){return s.maxSize},getScreenSize:function(){return s.screenSize},"
            + "getCurrentPosition:function(){return s.currentPosition},getDefaultPosition:function(){return s.defaultPosition},"
            + "addEventListener:function(e,h){(l[e]=l[e]||[]).push(h)},"
            + "removeEventListener:function(e,h){l[e]=(l[e]||[]).filter(function(x){return x!==h})},"
            + "open:function(u){b.open(u)},close:function(){b.close()},expand:function(u){b.expand(u||'')},"
            + "setResizeProperties:function(p){s.resize=p},resize:function(){if(s.resize)b.resize(s.resize.width,s.resize.height)},"
            + "useCustomClose:function(c){b.useCustomClose(!!c)},playVideo:function(u){b.playVideo(u)},"
            + "setOrientationProperties:function(p){b.orientation(p.forceOrientation==='portrait'?1:"
            + "p.forceOrientation==='landscape'?0:-1)},"
            + "_update:function(o){var st=s.state,v=s.viewable;for(var k in o)s[k]=o[k];"
            + "if(o.ready&&!s.fired){s.fired=true;f('ready')}if(s.state!==st)f('stateChange',[s.state]);"
            + "if(s.viewable!==v)f('viewableChange',[s.viewable]);"
            + "if(o.currentPosition)f('sizeChange',[s.currentPosition.width,s.currentPosition.height]);"
            + "if('exposure' in o)f('exposureChange',[s.exposure])}}})();";

    /**
     * Pixels per dp, read once. rect divides by it and resize multiplies by it, so at 2.0 a 640px
     * width is sent as 320dp.
     */
    private final float density;
    /**
     * Bridge commands are posted here because the page calls them on a script thread, not the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdWebView webView;
    private MraidListener listener;
    private AdState state = AdState.DEFAULT;
    private PlacementType placementType = PlacementType.INLINE;
    /**
     * Size in px sent with the current position. It starts as 0 by 0, so a position sent before
     * any size reports zero width and height.
     */
    private Dimen size = new Dimen(0, 0);
    /**
     * Null until set. While it is null, the MAX_SIZE code adds nothing; fullScreenSize does the
     * same for SCREEN_SIZE.
     */
    private Dimen maxSize;
    private Dimen fullScreenSize;
    private Point currentPosition = new Point(0, 0);
    /**
     * Null until setPosition is called with isCurrent false. Until then, DEFAULT_POSITION adds
     * nothing.
     */
    private ViewPosition defaultPosition;
    /**
     * Last visibility built, null before the first, so the first createVisibilityChange always
     * returns a script.
     */
    private Boolean visible;

    public MraidController(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * Registers a fresh command bridge on the view and hands it the listener held so far, so a
     * listener set before this call still reaches the view.
     */
    public void setWebView(AdWebView webView) {
        this.webView = webView;
        webView.addJavascriptInterface(new Commands(), "AdformMraid");
        webView.setMraidListener(listener);
    }

    /**
     * Kept for the bridge commands and also passed to the web view when one is set, so setWebView
     * and setMraidListener can be called in either order.
     */
    public void setMraidListener(MraidListener listener) {
        this.listener = listener;
        if (webView != null) {
            webView.setMraidListener(listener);
        }
    }

    /**
     * send true tells the page at once.
     */
    public void setSize(Dimen size, boolean send) {
        this.size = size;
        if (send) {
            updateVisibility(CURRENT_POSITION);
        }
    }

    /**
     * Stored only, and sent with the next CURRENT_POSITION code. A null position makes that code
     * add nothing.
     */
    public void setCurrentPosition(Point position) {
        currentPosition = position;
    }

    public void setMaxSize(Dimen maxSize) {
        this.maxSize = maxSize;
    }

    public void setFullScreenSize(Dimen fullScreenSize) {
        this.fullScreenSize = fullScreenSize;
    }

    public void setPlacementType(PlacementType placementType) {
        this.placementType = placementType;
    }

    public AdState getState() {
        return state;
    }

    /**
     * Stored only; the page learns it with the next STATE or READY code.
     */
    public void setState(AdState state) {
        this.state = state;
    }

    /**
     * isCurrent false sets the default position, which the page keeps as where the ad began.
     */
    public void setPosition(Point position, Dimen size, boolean isCurrent) {
        // A missing position or size leaves both the current and default positions unchanged.
        if (position == null || size == null) {
            return;
        }
        if (isCurrent) {
            currentPosition = position;
            this.size = size;
        } else {
            // Kept apart from currentPosition and size, so later current-position updates leave it
            // unchanged.
            defaultPosition = new ViewPosition(position.x, position.y, size.width, size.height);
        }
    }

    public ViewPosition getDefaultPosition() {
        return defaultPosition;
    }

    /**
     * Builds one object from every requested key. For example, codes STATE and MAX_SIZE, with
     * state DEFAULT, maxSize 720 by 1280 and density 2, give
     * mraid._update({state:'default',maxSize:{x:0,y:0,width:360,height:640}}). An unknown code, or
     * a code whose value is unset, adds nothing.
     */
    public void updateVisibility(int... codes) {
        StringBuilder json = new StringBuilder();
        for (int code : codes) {
            if (code == CURRENT_POSITION && currentPosition != null) {
                add(json, "currentPosition", rect(currentPosition.x, currentPosition.y, size.width, size.height));
            } else if (code == DEFAULT_POSITION && defaultPosition != null) {
                add(json, "defaultPosition", rect(defaultPosition.getX(), defaultPosition.getY(),
                        defaultPosition.getWidth(), defaultPosition.getHeight()));
            } else if (code == MAX_SIZE && maxSize != null) {
                add(json, "maxSize", rect(0, 0, maxSize.width, maxSize.height));
            } else if (code == SCREEN_SIZE && fullScreenSize != null) {
                add(json, "screenSize", rect(0, 0, fullScreenSize.width, fullScreenSize.height));
            } else if (code == STATE || code == READY) {
                add(json, "state", "'" + stateName() + "'");
                if (code == READY) {
                    add(json, "placementType", "'" + placementType.name().toLowerCase() + "'");
                    add(json, "ready", "true");
                }
            }
        }
        // Nothing is sent when no key was added, as with an empty call or only unset values.
        if (json.length() > 0) {
            sendChange("mraid._update({" + json + "})");
        }
    }

    /**
     * A change is a script for the page; null sends nothing.
     */
    public void sendChange(String change) {
        // Without a web view, before setWebView or after destroy, the change is dropped, not
        // queued.
        if (change != null && webView != null) {
            webView.injectJavascript(change);
        }
    }

    /**
     * Only a change of visibility is sent, unless forced.
     */
    public String createVisibilityChange(boolean visible, boolean force) {
        // Visible true twice gives a script, then null. Passing force true rebuilds the script and
        // still records the value.
        if (!force && Boolean.valueOf(visible).equals(this.visible)) {
            return null;
        }
        this.visible = visible;
        return "mraid._update({viewable:" + visible + "})";
    }

    /**
     * Builds a script on every call, changed or not; the page fires exposureChange with the
     * percentage each time.
     */
    public String createViewabilityChange(int percent) {
        return "mraid._update({exposure:" + percent + "})";
    }

    /**
     * Detaches the bridge and listener from the view. Commands already posted then find a null
     * listener and do nothing, and any later send is dropped.
     */
    public void destroy() {
        if (webView != null) {
            webView.removeJavascriptInterface("AdformMraid");
            webView.setMraidListener(null);
        }
        webView = null;
        listener = null;
    }

    private String stateName() {
        // UNDEFINED is reported as loading. Other states use their lower-cased name, so DEFAULT is
        // sent as default.
        return state == AdState.UNDEFINED ? "loading" : state.name().toLowerCase();
    }

    private String rect(int x, int y, int width, int height) {
        // Converts each value from px to dp and rounds it, so x 101 at density 2 is 50.5, which
        // rounds to 51.
        return "{x:" + Math.round(x / density) + ",y:" + Math.round(y / density) + ",width:"
                + Math.round(width / density) + ",height:" + Math.round(height / density) + "}";
    }

    private static void add(StringBuilder json, String key, String value) {
        // Puts a comma before every key except the first.
        json.append(json.length() > 0 ? "," : "").append(key).append(':').append(value);
    }

    /**
     * The page's commands, called on a script thread and handed on on the main thread.
     */
    private final class Commands {
        private void post(Runnable command) {
            handler.post(command);
        }

        @JavascriptInterface
        public void open(final String url) {
            post(() -> {
                if (listener != null) {
                    listener.onMraidOpen(url);
                }
            });
        }

        @JavascriptInterface
        public void close() {
            post(() -> {
                if (listener != null) {
                    listener.onMraidClose();
                }
            });
        }

        @JavascriptInterface
        public void expand(final String url) {
            post(() -> {
                if (listener != null) {
                    // The page's script sends an empty string when expand has no URL, and this
                    // reaches the listener as null.
                    listener.onMraidExpand(url == null || url.isEmpty() ? null : url);
                }
            });
        }

        @JavascriptInterface
        public void resize(final int width, final int height) {
            post(() -> {
                if (listener != null) {
                    // The page gives dp and the listener gets px, so 300 at density 2 becomes 600.
                    listener.onMraidResize(Math.round(width * density), Math.round(height * density));
                }
            });
        }

        @JavascriptInterface
        public void useCustomClose(final boolean useCustomClose) {
            post(() -> {
                if (listener != null) {
                    listener.onMraidUseCustomClose(useCustomClose);
                }
            });
        }

        @JavascriptInterface
        public void orientation(final int orientation) {
            post(() -> {
                if (listener != null) {
                    // The page's script sends 1 for portrait, 0 for landscape and -1 for any other
                    // forceOrientation.
                    listener.onMraidOrientation(orientation);
                }
            });
        }

        @JavascriptInterface
        public void playVideo(final String url) {
            post(() -> {
                if (listener != null) {
                    listener.onMraidPlayVideo(url);
                }
            });
        }
    }
}
