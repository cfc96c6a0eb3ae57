/*
 * Shows one web page in a ProgressWebView and decides, for each link the page follows, whether to
 * reload it in place, open it in a new MainActivity or send the user to LoginActivity. init fills
 * the shared headers map with the auth token, app id and channel, configures WebSettings, installs
 * MyWebViewClient and a chrome client, and loads webUrl. The client reuses that same headers map
 * for every in-place reload, so init must run before any navigation is intercepted. Page script
 * calls setUIOptions through the JsBridgeApp object to show or hide toolbar buttons, and onDestroy
 * releases the WebView.
 */
package com.nordeza.gkwrong.ui.fragment

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.nordeza.gkwrong.LoginActivity
import com.nordeza.gkwrong.MainActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.WEApplication
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.utils.AmbassadorUtils
import com.nordeza.gkwrong.utils.Api
import com.nordeza.gkwrong.utils.LaunchUtils
import com.nordeza.gkwrong.utils.LogUtil
import com.nordeza.gkwrong.view.ProgressWebView

import java.util.HashMap

import org.json.JSONObject

class MyFragment : BaseNavFragment() {
    var cookieManager: CookieManager? = null
    var headers: HashMap<String, String>? = null
    private var webSettings: WebSettings? = null

    /**
     * Loaded once by init; the client later keeps any URL in place only if it contains this value
     * and Api.isAppUrl accepts it.
     */
    private var webUrl: String = Api.URL_MY

    /**
     * With no view, init is skipped, so headers stays null and the client's in-place reloads do
     * nothing.
     */
    override fun initView(view: View?) {
        if (view == null) {
            return
        }
        init()
    }

    override fun setRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun initData() {

        // Only steps back through WebView history; with no history the click does nothing and the
        // fragment stays.
        requireView().findViewById<RelativeLayout>(R.id.iv_back).setOnClickListener(View.OnClickListener {
            if (requireView().findViewById<ProgressWebView>(R.id.web_view).canGoBack()) {
                requireView().findViewById<ProgressWebView>(R.id.web_view).goBack()
            }
        })

    }


    /**
     * Both overloads check in the same order: login or create page first, then LaunchUtils.jump,
     * then in-app versus new MainActivity. URLs with any other scheme, such as "tel:", return
     * true, so the WebView drops them.
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("nordeza://")) {
                if (url.contains("learnhub.example") && (url.contains("/user/login") || url.contains("/user/create") || url.contains(
                        "www.learnhub.example/user/login"
                    ))
                ) {
                    view.stopLoading()
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                    WEApplication.getInstance().activityClear()
                    return true
                }
                // A true result means LaunchUtils handled the URL, so the WebView must not load it
                // as well.
                if (LaunchUtils.jump(activity, url)) {
                    view.stopLoading()
                    return true
                }
                // Reloading with headers and returning true keeps the Authorization, appid and
                // gchannel headers, which the WebView's own navigation would not add.
                if (url.contains(Api.URL_MY) && Api.isAppUrl(url)) {
                    headers?.let { view.loadUrl(url, it) }
                } else {
                    // The target URL travels in the "url" extra of a new MainActivity.
                    val intent = Intent(activity, MainActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("url", url)
                    intent.putExtras(bundle)
                    startActivity(intent)
                }
                return true
            } else {
                return true
            }
        }

        /**
         * The framework calls this overload on API 24 and later; unlike the String overload, it
         * also removes the stored "mobile" value before opening the login screen.
         */
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            var url = ""
            // request.url only exists from API 21, so older versions fall back to the request's
            // toString.
            url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                request.url.toString()
            } else {
                request.toString()
            }
            LogUtil.d("----2---->$url")
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("nordeza://")) {
                if (url.contains("learnhub.example") && (url.contains("/user/login") || url.contains("/user/create") || url.contains(
                        "www.learnhub.example/user/login"
                    ))
                ) {
                    SPUtils.getInstance(activity).remove("mobile")
                    view.stopLoading()
                    val intent = Intent(activity, LoginActivity::class.java)
                    activity?.startActivity(intent)
                    WEApplication.getInstance().activityClear()
                    return true
                }
                if (LaunchUtils.jump(activity, url)) {
                    view.stopLoading()
                    return true
                }
                // If the fragment is detached and activity is null, returning false lets the
                // WebView load the URL itself.
                if (!url.contains(Api.URL_MY) || !Api.isAppUrl(url)) {
                    activity?.let {
                        val intent = Intent(it, MainActivity::class.java)
                        val bundle = Bundle()
                        bundle.putString("url", url)
                        intent.putExtras(bundle)
                        it.startActivity(intent)
                        return true
                    }
                    return false
                }
                headers?.let { view.loadUrl(url, it) }
                return true
            } else {
                return true
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Returns before calling super once the fragment no longer has a view.
            val webView = this@MyFragment.view?.findViewById<ProgressWebView>(R.id.web_view) ?: return
            super.onPageFinished(view, url)
        }
    }

    private fun init() {
        requireView().findViewById<ProgressWebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // dismissLoading runs only at exactly 100, so a page that stalls below that never
                // triggers it.
                if (newProgress == 100) {
                    dismissLoading()
                }
            }

            override fun onReceivedTitle(view: WebView, title: String?) { //获取到了标题
                val tv_title = this@MyFragment.view?.findViewById<TextView>(R.id.tv_title)
                // A null title falls back to "我的".
                tv_title?.text = title ?: "我的"
            }
        }
        requireView().findViewById<ProgressWebView>(R.id.web_view).webViewClient = MyWebViewClient()
        // Built once per init; e.g. token "abc" gives "Authorization: App abc". A later token
        // change is not picked up until init runs again.
        headers = HashMap()
        headers!!["Authorization"] =
            "App " + SPUtils.getInstance(activity).auth_token

        headers!!["appid"] = "YOUR_APP_ID"
        val channel: String = SPUtils.getChannel(activity)
        headers!!["gchannel"] = channel
        // Registers the fragment itself, so page script can reach only its @JavascriptInterface
        // methods.
        requireView().findViewById<ProgressWebView>(R.id.web_view).addJavascriptInterface(this, "JsBridgeApp")
        webSettings = requireView().findViewById<ProgressWebView>(R.id.web_view).settings
        if (webSettings != null) {
            // Appends to the default agent; e.g. version "2.3.0" gives "<default> nordezaKouyu/
            // noShowTabBar 2.3.0".
            webSettings!!.userAgentString =
                webSettings!!.userAgentString + " nordezaKouyu/" + " noShowTabBar "+ AmbassadorUtils.getVersionName(
                    activity
                )
            webSettings!!.domStorageEnabled = true
            webSettings!!.useWideViewPort = true
            webSettings!!.allowFileAccess = true
            webSettings!!.setSupportZoom(true)
            webSettings!!.setLoadWithOverviewMode(true)
            webSettings!!.blockNetworkImage = false
            // Serves a cached copy when one exists, even if it is stale, and goes to the network
            // only when none exists.
            webSettings!!.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            webSettings!!.setJavaScriptEnabled(true)
            webSettings!!.setDatabaseEnabled(true)
            webSettings!!.builtInZoomControls = false
            webSettings!!.loadsImagesAutomatically = true
            webSettings!!.setAppCacheEnabled(true)
            webSettings!!.mediaPlaybackRequiresUserGesture = false
        }

        // 本地文件页面不可跨源访问
        requireView().findViewById<ProgressWebView>(R.id.web_view).settings.setAllowUniversalAccessFromFileURLs(false)
        // Remote debugging follows the app's debuggable flag, so release builds without that flag
        // turn it off.
        WebView.setWebContentsDebuggingEnabled((requireActivity().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webSettings!!.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        requireView().findViewById<ProgressWebView>(R.id.web_view).requestFocus()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources instead of
            // blocking all of them.
            webSettings!!.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings!!.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN //适应内容大小
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Third-party cookies are accepted only for this WebView instance.
            CookieManager.getInstance().setAcceptThirdPartyCookies(
                requireView().findViewById<ProgressWebView>(R.id.web_view),
                true
            )
        }
        // The first load sends the same headers that later in-place reloads reuse.
        requireView().findViewById<ProgressWebView>(R.id.web_view).loadUrl(webUrl, headers!!)
        LogUtil.d("----ua---->" + requireView().findViewById<ProgressWebView>(R.id.web_view).settings.userAgentString)
        LogUtil.d("----webUrl---->$webUrl")
        cookieManager = CookieManager.getInstance()
        LogUtil.d("----web_view---->"+requireView().findViewById<ProgressWebView>(R.id.web_view).url)
    }

    @JavascriptInterface
    fun kouyuEvaluatingInitializeEngine(kouyuInitStr: String) {
    }

    /**
     * Bridge calls arrive off the main thread, so the view changes are posted to the UI thread.
     */
    @JavascriptInterface
    fun setUIOptions(webUi: String) {
        activity?.let {
            it.runOnUiThread(Runnable {
                try {
                    // E.g. {"sharable":0,"hiddenbackbutton":1} hides the share and back buttons
                    // and leaves the close button as it was.
                    val jsonObject = JSONObject(webUi)
                    if (jsonObject.has("sharable")) {
                        if (jsonObject.getInt("sharable") != 1) {
                            // Only hides; a later "sharable":1 does not show the button again.
                            requireView().findViewById<ImageView>(R.id.iv_rigth_1)?.visibility = View.GONE
                        }
                    }
                    if (jsonObject.has("hiddenclosebutton")) {
                        if (jsonObject.getInt("hiddenclosebutton") == 1) {
                            requireView().findViewById<ImageView>(R.id.tv_close)?.visibility = View.GONE
                        } else {
                            requireView().findViewById<ImageView>(R.id.tv_close)?.visibility = View.VISIBLE
                        }
                    }
                    if (jsonObject.has("hiddenbackbutton")) {
                        if (jsonObject.getInt("hiddenbackbutton") == 1) {
                            requireView().findViewById<RelativeLayout>(R.id.iv_back)?.visibility = View.GONE
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.iv_back)?.visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    // Bad JSON or a non-integer value stops processing here, and changes already
                    // applied to earlier keys stay.
                    e.printStackTrace()
                }
            })
        }
    }

    override fun onDestroy() {
        // The fragment's view is already gone once onDestroyView has run; lastView still holds it
        lastView?.findViewById<ProgressWebView>(R.id.web_view)?.destroy()
        super.onDestroy()
    }
}
