package viewbinding

import android.app.Activity
import android.view.View

/**
 * A view of the activity's layout as a property: `val webView by bind<WebView>(R.id.webView)`.
 * The view is looked up on first use, after setContentView, and then kept.
 */
fun <T : View> Activity.bind(id: Int): Lazy<T> = lazy(LazyThreadSafetyMode.NONE) {
    findViewById<T>(id) ?: throw IllegalStateException("no view " + resources.getResourceName(id) + " in the layout")
}
