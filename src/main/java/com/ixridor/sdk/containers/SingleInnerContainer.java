/*
 * Hosts a web-view ad and keeps its MRAID and event controllers in step with the container's size,
 * position and visibility. init builds and configures the AdWebView, attaches the load and
 * JavaScript bridge handlers and an MraidController. It must run before loadUrl, updateVisibility
 * and the other methods that use webView or mraidController. Visibility updates go to the
 * controllers once content has loaded and to the loader listener before that. Visibility and
 * viewability changes reach MRAID only after mraidReady is set, and destroy releases every helper
 * and nulls its field.
 */
package com.ixridor.sdk.containers;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.ixridor.sdk.controllers.CloseButtonController;
import com.ixridor.sdk.controllers.ContainerListener;
import com.ixridor.sdk.entities.CloseButtonPosition;
import com.ixridor.sdk.entities.Point;
import com.ixridor.sdk.entities.ViewPosition;
import com.ixridor.sdk.listeners.LoaderListener;
import com.ixridor.sdk.listeners.MraidListener;
import com.ixridor.sdk.network.entities.AdState;
import com.ixridor.sdk.network.entities.Dimen;
import com.ixridor.sdk.network.logging.AdLog;
import com.ixridor.sdk.utils.ViewUtils;
import com.ixridor.sdk.web.EventController;
import com.ixridor.sdk.web.JavascriptBridge;
import com.ixridor.sdk.web.MraidController;

import java.lang.ref.WeakReference;

public class SingleInnerContainer extends BaseInnerContainer implements ContainerListener {
    /**
     * Package-visible; null before init and after destroy.
     */
    AdWebView webView;
    private CloseListener closeListener;
    private final CloseButtonController closeButton;
    /**
     * UNDEFINED means no override, and updateVisibility then sends the state the param listener
     * reports.
     */
    private AdState forcedState = AdState.UNDEFINED;
    private String impressionUrl = null;
    private JavascriptBridge javascriptBridge;
    LoaderListener loaderListener;
    private ParamListener paramListener;
    private EventController eventController;
    private MraidController mraidController;
    /**
     * Set by loadUrl from the content load result, or cleared on a null source; the URL branch
     * leaves it unchanged.
     */
    String loadedUrl;
    /**
     * Gates the MRAID changes sent by setVisibleState, refreshVisibleState and
     * setViewablePercentage.
     */
    boolean mraidReady = false;

    // Marks the container ready regardless of the passed flag.
    static boolean setMraidReady(SingleInnerContainer container, boolean ready) {
        container.mraidReady = true;
        return true;
    }

    /**
     * Only records the listeners and creates the close button controller; the web view itself is
     * built in init.
     */
    public SingleInnerContainer(Context context, LoaderListener loaderListener, ParamListener paramListener) {
        super(context);
        this.loaderListener = loaderListener;
        this.paramListener = paramListener;
        this.closeButton = new CloseButtonController(this);
    }

    @Override
    protected final void init() {
        this.webView = new AdWebView(getContext());
        this.webView.setId(ViewUtils.generateViewId());
        this.webView.setBackgroundColor(Color.TRANSPARENT);
        // With the app cache disabled and the cache cleared below, every load goes to the network.
        this.webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.webView.getSettings().setAppCacheEnabled(false);
        this.webView.clearHistory();
        this.webView.clearCache(true);
        this.webView.clearFormData();
        this.webView.getSettings().setSavePassword(false);
        this.webView.getSettings().setSaveFormData(false);
        this.webView.getSettings().setUseWideViewPort(true);
        this.webView.setVerticalScrollBarEnabled(false);
        this.webView.setHorizontalScrollBarEnabled(false);
        // Children of the web view never take focus.
        this.webView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.getSettings().setAppCacheEnabled(false);
        this.webView.getSettings().setSupportZoom(false);
        this.webView.getSettings().setBuiltInZoomControls(false);
        this.webView.getSettings().setDomStorageEnabled(true);
        this.webView.getSettings().setDatabaseEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        // Web databases are stored under the app's private files directory.
        this.webView.getSettings().setDatabasePath(getContext().getFilesDir().getAbsolutePath());
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setAllowFileAccess(true);
        // The two file-URL settings are applied only from API 16; on older versions they stay at
        // their defaults.
        if (Build.VERSION.SDK_INT >= 16) {
            this.webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
            this.webView.getSettings().setAllowFileAccessFromFileURLs(false);
        }
        // The handlers get this container directly, while the web view keeps it only through a
        // weak reference.
        this.webView.setLoadListener(new WebViewLoadHandler(this));
        this.webView.setWeakInnerContainer(new WeakReference<>(this));
        this.eventController = new EventController(new WebEventHandler(this));
        this.javascriptBridge = new JavascriptBridge(new JsBridgeHandler(this), this.eventController);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 puts the web view beneath later children, such as the close button that
        // addCloseButton appends.
        addView(this.webView, 0, layoutParams);
        // The bridge is given the web view before it is registered under the name that the script
        // in notifyContentLoaded calls.
        this.javascriptBridge.webView = this.webView;
        this.webView.addJavascriptInterface(this.javascriptBridge, "AdformNativeJs");
        this.mraidController = new MraidController(getContext());
        this.mraidController.setWebView(this.webView);
    }

    @Override
    public final void updateVisibility(int... values) {
        // After destroy the controllers are released, so updates are ignored from then on.
        if (!isDestroyed()) {
            if (this.webView.isContentLoaded()) {
                if (this.eventController != null) {
                    this.eventController.updateVisibility(values);
                }
                if (this.mraidController != null) {
                    // Every property is set on the MRAID controller before its updateVisibility
                    // runs with the same values that the event controller received.
                    this.mraidController.setSize(this.size, false);
                    this.mraidController.setCurrentPosition(this.currentPosition);
                    this.mraidController.setMaxSize(this.paramListener.getMaxSize());
                    this.mraidController.setFullScreenSize(this.paramListener.getFullScreenSize());
                    this.mraidController.setPlacementType(this.paramListener.getPlacementType());
                    // Example: after setForcedState(AdState.DEFAULT), DEFAULT is sent whatever
                    // paramListener.getState() returns, until setForcedState(AdState.UNDEFINED)
                    // restores the listener's state.
                    this.mraidController.setState(this.forcedState == AdState.UNDEFINED ? this.paramListener.getState() : this.forcedState);
                    this.mraidController.updateVisibility(values);
                }
            } else {
                // While content is still loading, the update is handed to the loader listener
                // instead. This needs a non-null loaderListener, and destroy clears it.
                this.loaderListener.onUpdateRequested(this);
            }
        }
    }

    public AdState getState() {
        // Throws after destroy, since mraidController is nulled there.
        return this.mraidController.getState();
    }

    public final void loadUrl(String source, boolean isContent, boolean openDirect, boolean wrapOption) {
        // A null source only clears loadedUrl; nothing is loaded.
        if (source == null) {
            this.loadedUrl = null;
        } else if (isContent) {
            // Content is wrapped by ViewUtils.wrapContent with wrapOption before loading, and
            // openDirect plays no part on this path.
            this.loadedUrl = this.webView.loadContent(ViewUtils.wrapContent(source, wrapOption));
        } else if (Patterns.WEB_URL.matcher(source).matches()) {
            // openDirect chooses openAdUrl over loadAdUrl.
            if (openDirect) {
                this.webView.openAdUrl(source);
            } else {
                this.webView.loadAdUrl(source);
            }
        }
    }

    public final void notifyContentLoaded() {
        if (!isDestroyed()) {
            // The injected script passes the page's current HTML back through the bridge.
            this.webView.injectJavascript("AdformNativeJs.contentLoaded(document.documentElement.innerHTML);");
        }
    }

    public void setWebLayer(int layerType) {
        // The layer type is applied with a null Paint.
        this.webView.setLayerType(layerType, null);
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }

    public String getImpressionUrl() {
        return this.impressionUrl;
    }

    public void setLoaderListener(LoaderListener loaderListener) {
        this.loaderListener = loaderListener;
    }

    public LoaderListener getLoaderListener() {
        return this.loaderListener;
    }

    public void setParamListener(ParamListener paramListener) {
        this.paramListener = paramListener;
    }

    public void setMraidListener(MraidListener mraidListener) {
        this.mraidController.setMraidListener(mraidListener);
    }

    public void setWeakRefBaseContainer(BaseCoreContainer baseCoreContainer) {
        if (this.webView != null) {
            this.webView.setWeakBaseContainer(new WeakReference<>(baseCoreContainer));
        }
    }

    public void setForcedState(AdState forcedState) {
        this.forcedState = forcedState;
    }

    public final void refreshPosition() {
        if (this.mraidController != null) {
            // Uses the container's current position and size with the flag true, while
            // setDefaultPosition passes false.
            this.mraidController.setPosition(this.currentPosition, this.size, true);
        }
    }

    public void setDefaultPosition(ViewPosition position) {
        if (position != null && this.mraidController != null) {
            // A null position is ignored; otherwise its x, y, width and height are split into a
            // Point and a Dimen.
            this.mraidController.setPosition(new Point(position.getX(), position.getY()), new Dimen(position.getWidth(), position.getHeight()), false);
        }
    }

    public ViewPosition getDefaultPosition() {
        if (this.mraidController != null) {
            return this.mraidController.getDefaultPosition();
        }
        return null;
    }

    @Override
    public void setVisibleState(boolean visible) {
        super.setVisibleState(visible);
        if (this.mraidController != null && this.mraidReady) {
            this.mraidController.sendChange(this.mraidController.createVisibilityChange(visible, false));
        }
    }

    public final void refreshVisibleState(boolean visible, boolean force) {
        // Calls the super method directly rather than this class's setVisibleState, so only the
        // change built with true as its second argument is sent, not also one built with false.
        super.setVisibleState(visible);
        if (this.mraidController != null && this.mraidReady) {
            this.mraidController.sendChange(this.mraidController.createVisibilityChange(visible, true));
        }
    }

    @Override
    public void setViewablePercentage(int percentage) {
        super.setViewablePercentage(percentage);
        if (this.mraidController != null && this.mraidReady) {
            // Sends the inherited viewablePercentage field as it stands after the super call.
            this.mraidController.sendChange(this.mraidController.createViewabilityChange(this.viewablePercentage));
        }
    }

    public AdWebView getWebView() {
        return this.webView;
    }

    public final void setWebViewSize(int width, int height) {
        // Layout params exist only once init has added the web view to this container.
        if (this.webView != null && this.webView.getLayoutParams() != null) {
            this.webView.getLayoutParams().width = width;
            this.webView.getLayoutParams().height = height;
        }
    }

    @Override
    public final void destroy() {
        super.destroy();
        this.webView.clearCache(true);
        // Below API 18 the page is cleared with clearView; from 18 on, about:blank is loaded
        // instead.
        if (Build.VERSION.SDK_INT < 18) {
            this.webView.clearView();
        } else {
            this.webView.loadUrl("about:blank");
        }
        // After this, calls that use loaderListener, paramListener or mraidController will throw,
        // so callers must check isDestroyed first.
        this.loaderListener = null;
        this.paramListener = null;
        if (this.javascriptBridge != null) {
            this.javascriptBridge.release();
        }
        this.javascriptBridge = null;
        if (this.eventController != null) {
            this.eventController.release();
        }
        this.eventController = null;
        if (this.mraidController != null) {
            this.mraidController.destroy();
        }
        this.mraidController = null;
        // The web view is detached from this container before WebView.destroy runs on it.
        removeAllViews();
        if (this.webView != null) {
            this.webView.destroy();
        }
        this.webView = null;
    }

    @Override
    public final void onClose() {
        // Without a close listener, a close request is dropped.
        if (this.closeListener != null) {
            this.closeListener.onClose(this);
        }
    }

    public final void addCloseButton(CloseButtonPosition position, boolean customClose) {
        this.closeButton.setVisible(true);
        this.closeButton.setCustomClose(customClose);
        int[] rules = position.getRules();
        // The button is a square whose side is the sum of 32 dp and 18 dp, each converted to
        // pixels on its own.
        int buttonSize = ViewUtils.dpToPx(32) + ViewUtils.dpToPx(18);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(buttonSize, buttonSize);
        for (int rule : rules) {
            // Anchors the button to each parent edge the position supplies.
            layoutParams.addRule(rule, RelativeLayout.TRUE);
        }
        this.closeButton.setLayoutParams(layoutParams);
        View closeView = this.closeButton.getView();
        // A button that already has a parent is not added again, though the layout params set
        // above still replace its current ones.
        if (closeView.getParent() == null) {
            addView(closeView);
        } else {
            AdLog.log("close already added");
        }
    }

    public final void removeCloseButton() {
        // The first removal covers this container, and the check below covers any other parent the
        // view still has.
        removeView(this.closeButton.getView());
        if (this.closeButton.getView().getParent() != null) {
            ((ViewGroup) this.closeButton.getView().getParent()).removeView(this.closeButton.getView());
        }
        // The button is marked hidden even when it had no parent.
        this.closeButton.setVisible(false);
    }

    public final void resetWebViewSize() {
        if (this.webView != null && this.webView.getLayoutParams() != null) {
            // The same as the params given in init.
            this.webView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            this.webView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
    }

    public void setCloseListener(CloseListener closeListener) {
        this.closeListener = closeListener;
    }
}
