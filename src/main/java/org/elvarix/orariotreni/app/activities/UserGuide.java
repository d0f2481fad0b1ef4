/*
 * Shows a help page in a WebView by inserting a language-specific HTML asset into a shared
 * template. start passes the page's base path in the "path" extra. onCreate builds the file name
 * from that path and the app language, reads both assets with readAsset and loads the merged HTML.
 */
package org.elvarix.orariotreni.app.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.elvarix.treni_lite.R;

public class UserGuide extends ThemedActivity {

    /**
     * Returns the asset text with every line ending in '\n'; if opening or reading fails, whatever
     * was read so far, possibly empty, is returned instead of an error.
     */
    private String readAsset(String path) {
        StringBuilder buf = new StringBuilder();
        try {
            InputStream is = this.getAssets().open(path);
            BufferedReader in = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = in.readLine()) != null) {
                buf.append(line).append('\n');
            }
            in.close();
        } catch (IOException ignored) {}
        return buf.toString();
    }

    public static void start(Context ctx, String path) {
        Intent intent = new Intent(ctx, UserGuide.class);
        intent.putExtra("path", path);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, true);
        setContentView(R.layout.activity_user_guide);

        WebView webView = (WebView) findViewById(R.id.webView);
        String html = readAsset("help_template.html");
        String lang = getString(R.string.lang);
        // Only "it" is kept as is; every other language maps to "en", so base path "guide" with
        // lang "de" opens "guide_en.html".
        if (!"it".equals(lang))
            lang = "en";
        String path = getIntent().getStringExtra("path") + "_" + lang + ".html";
        // Every {{content}} placeholder in the template receives the page body.
        html = html.replace("{{content}}", readAsset(path));
        webView.loadData(html, "text/html; charset=utf-8", "UTF-8");
    }
}
