/*
 * Shows a screen that reads an HTML raw resource and displays it in a WebView; other code opens it
 * through the static start helper with any Context.
 */
package org.elvarix.orariotreni.app.screens.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import org.elvarix.orariotreni.app.activities.ThemedActivity
import org.elvarix.orariotreni.utils.RawResourceReader
import org.elvarix.treni_lite.R
import viewbinding.bind

class LegalActivity : ThemedActivity() {
    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, LegalActivity::class.java))
        }
    }

    private val webView by bind<WebView>(R.id.webView)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState, true)
        // This layout must contain a view with the id webView, because the next line reads the
        // bound property.
        setContentView(R.layout.activity_user_guide)
        // The raw file is read into a string and passed in as UTF-8 HTML.
        webView.loadData(RawResourceReader.read(this, R.raw.legal), "text/html; charset=utf-8", "UTF-8")
    }
}
