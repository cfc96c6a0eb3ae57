/*
 * Shows a fixed guide page in a web view under a titled bar whose back button closes the screen.
 */
package com.nordeza.gkwrong.cuotibensdk

import android.os.Bundle
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView

import com.nordeza.gkwrong.BaseActivity

import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.cuotibensdk.ui.ProgressWebView

/**
 * Opened from the notebook home's banner: the page that shows how to use the notebook.
 */
class WebViewUseActivity : BaseActivity() {

    companion object {
        const val USE_URL = "https://www.studyhub.example/p-cuotiben/useGuide"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_use)
        findViewById<TextView>(R.id.top_title).text = getString(R.string.cuoti_use_title)
        findViewById<ImageView>(R.id.top_back).setOnClickListener { finish() }
        val webView = findViewById<ProgressWebView>(R.id.web_view_use)
        // Script and DOM storage are switched on for the page's scripts.
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // With a plain WebViewClient set, links open inside this web view instead of being handed
        // to another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(USE_URL)
    }

}
