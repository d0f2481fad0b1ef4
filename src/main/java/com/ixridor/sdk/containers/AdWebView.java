package com.ixridor.sdk.containers;

import android.content.Context;
import android.os.Build;
import android.util.Base64;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixridor.sdk.listeners.MraidListener;

import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;

/**
 * The web view of an ad. A link the user follows is a click-through: it is handed to the MRAID
 * listener as an open, while the container and its host are alive, and the page stays.
 */
public class AdWebView extends WebView {

    /**
     * Told when a page has finished loading.
     */
    public interface LoadListener {
        void onPageLoaded();
    }

    private LoadListener loadListener;
    private WeakReference<SingleInnerContainer> innerContainer = new WeakReference<>(null);
    private WeakReference<BaseCoreContainer> baseContainer = new WeakReference<>(null);
    private MraidListener mraidListener;
    private boolean contentLoaded;

    public AdWebView(Context context) {
        super(context);
        setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (loadListener != null) {
                    loadListener.onPageLoaded();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                openAdUrl(url);
                return true;
            }
        });
    }

    public void setLoadListener(LoadListener loadListener) {
        this.loadListener = loadListener;
    }

    public void setWeakInnerContainer(WeakReference<SingleInnerContainer> innerContainer) {
        this.innerContainer = innerContainer;
    }

    public void setWeakBaseContainer(WeakReference<BaseCoreContainer> baseContainer) {
        this.baseContainer = baseContainer;
    }

    public void setMraidListener(MraidListener mraidListener) {
        this.mraidListener = mraidListener;
    }

    public boolean isContentLoaded() {
        return contentLoaded;
    }

    public void setContentLoaded(boolean contentLoaded) {
        this.contentLoaded = contentLoaded;
    }

    /**
     * Shows the HTML as a data: address, which it returns.
     */
    public String loadContent(String html) {
        contentLoaded = false;
        String url = "data:text/html;charset=utf-8;base64,"
                + Base64.encodeToString(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        loadUrl(url);
        return url;
    }

    /**
     * Shows the page at the address in this view.
     */
    public void loadAdUrl(String url) {
        contentLoaded = false;
        loadUrl(url);
    }

    /**
     * A click-through to the address.
     */
    public void openAdUrl(String url) {
        SingleInnerContainer inner = innerContainer.get();
        BaseCoreContainer base = baseContainer.get();
        if (mraidListener != null && inner != null && !inner.isDestroyed() && (base == null || !base.isDestroyedFlag())) {
            mraidListener.onMraidOpen(url);
        }
    }

    public void injectJavascript(String script) {
        if (Build.VERSION.SDK_INT >= 19) {
            evaluateJavascript(script, null);
        } else {
            loadUrl("javascript:" + script);
        }
    }

    /**
     * Gives the page a new size in px.
     */
    public void resize(int width, int height) {
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }
}
