/*
 * Shows the news page named by the "url" extra in a WebView, with share and open-in-browser
 * actions and a progress item in the options menu. isLoading sets the progress item's visibility
 * each time the menu is built, and supportInvalidateOptionsMenu rebuilds the menu. Page events go
 * to NewsWebViewClient. injectStyle adds CSS to the loaded page through a script, so it needs
 * JavaScript enabled.
 */
package org.elvarix.orariotreni.app.pro.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.elvarix.orariotreni.app.activities.ThemedActivity;
import org.elvarix.orariotreni.net.WebClient;
import org.elvarix.treni_lite.R;
import app.common.util.helpers.Analytics;

public class NewsReadActivity extends ThemedActivity {

    WebView webView;
    String url;
    boolean isLoading;

    private String title;

    private WebViewClient webViewClient = new NewsWebViewClient(this);

    // appends the given CSS to the page head through JavaScript
    void injectStyle(String css) {
        // Newlines become spaces because the CSS is pasted into a single-quoted JavaScript string
        // literal, which cannot span lines.
        String script = "function injectStyle(style) { var _body = document.getElementsByTagName('head')[0];var _style = document.createElement('style');var _text = document.createTextNode(style);_style.appendChild(_text);_body.appendChild(_style);};injectStyle('"
                + css.replace("\n", " ") + "');";
        // API 19 and later run the script with evaluateJavascript; older versions load it as a
        // javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.evaluateJavascript(script, null);
        } else {
            webView.loadUrl("javascript:" + script);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_read);

        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setDefaultFontSize(14);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(webViewClient);
        // Downloads are handed to whatever app handles ACTION_VIEW for the URL instead of being
        // fetched here.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
        url = getIntent().getStringExtra("url");
        title = getIntent().getStringExtra("title");
        // isLoading is set and the menu invalidated before loading starts, so the progress item
        // shows while the page loads.
        isLoading = true;
        supportInvalidateOptionsMenu();
        webView.loadUrl(WebClient.rewriteUrl(url));

        Analytics.trackScreen("Read News");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.read_news, menu);
        menu.findItem(R.id.progress).setVisible(isLoading);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.share) {
            // Shares the page URL as plain text, with the title as the subject.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
        }
        else if(item.getItemId() == R.id.browser) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(WebClient.rewriteUrl(url))));
        }
        return super.onOptionsItemSelected(item);
    }

}
