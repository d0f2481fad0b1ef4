package org.elvarix.orariotreni.app.activities;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.elvarix.orariotreni.net.FormBuilder;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.orariotreni.net.WebResponse;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's web view, which also keeps what the app posts and every script it runs in the page
 * (Robolectric's keeps neither), for the purchase screens' tests (@Config(shadows = ...)).
 */
@Implements(WebView.class)
public class ShadowSiteWebView extends ShadowWebView {
    @RealObject WebView view;
    /** The last post, at the address the code names. */
    public String postedUrl;
    public String postedBody;
    public final List<String> scripts = new ArrayList<>();
    /** Fetches for the page, with the cookies the site set (as the web view keeps them). */
    public final WebClient client = new WebClient();

    public static ShadowSiteWebView of(WebView view) {
        return Shadow.extract(view);
    }

    @Implementation
    protected void postUrl(String url, byte[] data) {
        postedUrl = WebClient.originalUrl(url);
        postedBody = new String(data, StandardCharsets.UTF_8);
    }

    @Implementation
    @Override
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            scripts.add(url.substring(11));
        }
        super.loadUrl(url);
    }

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }

    /** Whether a script the app ran ends with this call (the screens send their script file first). */
    public boolean ran(String call) {
        for (String script : scripts) {
            if (script.endsWith(call)) {
                return true;
            }
        }
        return false;
    }

    /** A field of the posted form. */
    public String field(String name) throws Exception {
        for (String pair : postedBody.split("&")) {
            String[] parts = pair.split("=", 2);
            if (URLDecoder.decode(parts[0], "UTF-8").equals(name)) {
                return URLDecoder.decode(parts[1], "UTF-8");
            }
        }
        return null;
    }

    /** The page the site answers to the post, as the web view would get it. */
    public WebResponse sendPost() {
        return client.post(postedUrl, new FormBuilder() {
            @Override
            public String build() {
                return postedBody;
            }
        });
    }

    /** The page at this address (as the code names it) has loaded: the app's web view client hears it. */
    public void pageLoaded(String url) {
        getWebViewClient().onPageStarted(view, WebClient.rewriteUrl(url), null);
        getWebViewClient().onPageFinished(view, WebClient.rewriteUrl(url));
    }
}
