package com.solnelia.cleaner_second

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity

/** Shows one of the app's documents (assets/<name>.html). */
class WebActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        // When the extra is missing, the string template writes null, so the path becomes
        // null.html.
        webView.loadUrl("file:///android_asset/${intent.getStringExtra(DOC)}.html")
    }

    companion object {
        private const val DOC = "doc"

        /** doc: "PrivacyPolicy" or "ServiceAgreement". */
        fun startActivity(context: Context, doc: String) {
            context.startActivity(Intent(context, WebActivity::class.java).putExtra(DOC, doc))
        }
    }
}
