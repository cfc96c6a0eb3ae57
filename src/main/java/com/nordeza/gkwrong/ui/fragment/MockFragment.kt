/*
 * Hosts the mock-exam web page in a navigation fragment and links it to native screens. Once the
 * view exists, init sets up the WebView, registers this fragment as the JavaScript object
 * "JsBridgeApp" and loads webUrl with an Authorization header built from the stored auth token.
 * MyWebViewClient takes over every navigation. Login and sign-up pages lead to LoginActivity,
 * links LaunchUtils accepts are handed to it, other pages open in MainActivity, and only the mock
 * URL itself is reloaded here with the same headers. The page can hide or show the share, close
 * and back controls through setUIOptions.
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

import org.json.JSONObject

class MockFragment : BaseNavFragment() {
    /**
     * Stays null until init fills it with a single Authorization entry. Both
     * shouldOverrideUrlLoading overloads reuse it for in-place reloads.
     */
    var headers: HashMap<String, String>? = null
    var cookieManager: CookieManager? = null
    private var webSettings: WebSettings? = null
    /**
     * Starts as Api.URL_MOCK, the same address the link filters in MyWebViewClient test against,
     * and is loaded once at the end of init.
     */
    private var webUrl = Api.URL_MOCK

    /**
     * init is skipped when the passed view is null. Inside, init reads the fragment's own view
     * through requireView, which throws if that view is not set yet.
     */
    override fun initView(view: View?) {
        view?.run {
            init()
        }
    }

    override fun initData() {
        // The back control walks only the page's history. With no history a tap does nothing, and
        // the fragment is not closed here.
        requireView().findViewById<RelativeLayout>(R.id.iv_back).setOnClickListener {
            if (requireView().findViewById<ProgressWebView>(R.id.web_view).canGoBack()) {
                requireView().findViewById<ProgressWebView>(R.id.web_view).goBack()
            }

        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        println("ddddd--setUserVisibleHint:$isVisibleToUser")

    }

    override fun setRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mock, container, false)
        return view
    }

    /**
     * 初始化webview
     */
    private fun init() {
        // The loading overlay is cleared only when progress reaches exactly 100, and the toolbar
        // title follows the page's title.
        requireView().findViewById<ProgressWebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    dismissLoading()
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Goes through the fragment's nullable view, so a title that arrives after the
                // view is gone is ignored. A null title shows "模考".
                this@MockFragment.view?.findViewById<TextView>(R.id.tv_title)?.text = title ?: "模考"
            }
        }

        requireView().findViewById<ProgressWebView>(R.id.web_view).webViewClient = MyWebViewClient()

        headers = HashMap()
        // The value is "App " followed by the stored token, so a token abc gives "App abc".
        headers!!["Authorization"] = "App ${SPUtils.getInstance(activity).getAuth_token()}"
        // Page scripts reach this fragment's @JavascriptInterface methods as JsBridgeApp. WebView
        // runs those calls on its own background thread, not the main thread.
        requireView().findViewById<ProgressWebView>(R.id.web_view).addJavascriptInterface(this, "JsBridgeApp")
        webSettings = requireView().findViewById<ProgressWebView>(R.id.web_view).settings

        if (webSettings != null) {
            val settings = webSettings!!
            // 开启 DOM storage API 功能
            settings.domStorageEnabled = true
            settings.setUseWideViewPort(true)
            //设置可以访问文件
            settings.allowFileAccess = true
            //设置可以支持缩放
            settings.setSupportZoom(true)
            settings.setLoadWithOverviewMode(true)
            settings.blockNetworkImage = false
            //缓存模式如下：
            //LOAD_CACHE_ONLY: 不使用网络，只读取本地缓存数据
            //LOAD_DEFAULT: （默认）根据cache-control决定是否从网络上取数据。
            //LOAD_NO_CACHE: 不使用缓存，只从网络获取数据.
            //LOAD_CACHE_ELSE_NETWORK，只要本地有，无论是否过期，或者no-cache，都使用缓存中的数据。
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            settings.javaScriptEnabled = true
            //支持数据库
            settings.databaseEnabled = true
            //是否使用WebView内置的缩放组件
            settings.builtInZoomControls = false
            settings.loadsImagesAutomatically = true
            settings.setAppCacheEnabled(true)
            //优化视频播放
            settings.setMediaPlaybackRequiresUserGesture(false)
            // Appends " nordezaKouyu/" plus the app's version name, then " noShowTabBar/", to the
            // default user agent the page receives.
            settings.userAgentString = settings.userAgentString + " nordezaKouyu/${AmbassadorUtils.getVersionName(activity)}" + " noShowTabBar/"
        }

        requireView().findViewById<ProgressWebView>(R.id.web_view).settings.allowUniversalAccessFromFileURLs = false
        // Remote debugging of page contents follows the FLAG_DEBUGGABLE bit. It is on for
        // debuggable builds and off otherwise.
        WebView.setWebContentsDebuggingEnabled((requireActivity().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webSettings!!.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        requireView().findViewById<ProgressWebView>(R.id.web_view).requestFocus()
        // Mixed-content mode and third-party cookies exist only from Lollipop on, hence the
        // version checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings!!.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        webSettings!!.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(requireView().findViewById<ProgressWebView>(R.id.web_view), true)
        }
        // headers was set above, so the non-null assertion holds. Only this load and the in-place
        // reloads in MyWebViewClient carry the header.
        requireView().findViewById<ProgressWebView>(R.id.web_view).loadUrl(webUrl, headers!!)
    }

    /**
     * 设置UI属性(是否隐藏返回按钮,分享按钮,关闭按钮)
     *
     * @param webUi 隐藏NAV的控制属性,各个字段的含义说明:
     * hiddenclosebutton: 隐藏关闭按钮
     * hiddenbackbutton: 隐藏返回按钮
     * sharable: 不为1时隐藏顶部分享按钮
     */
    @JavascriptInterface
    fun setUIOptions(webUi: String) {
        // Called from the JavaScript bridge thread, so view changes are posted to the UI thread.
        // If the fragment has no activity, the call is dropped.
        activity?.runOnUiThread(Runnable {
                // Malformed JSON, a non-integer value or a missing view (requireView throws) is
                // caught and printed. Changes made before the failure remain. For example,
                // {"sharable":0,"hiddenbackbutton":1} hides the share icon and the back button and
                // leaves the close button as it was.
                try {
                    val webJson = JSONObject(webUi)
                    if (webJson.has("sharable")) {
                        val sharable = webJson.getInt("sharable")
                        // This key can only hide the share icon; a value of 1 does not show it
                        // again.
                        if (sharable != 1) {
                            requireView().findViewById<ImageView>(R.id.iv_rigth_1)?.visibility = View.GONE
                        }
                    }
                    if (webJson.has("hiddenclosebutton")) {
                        //隐藏   android:id="@+id/tv_close"
                        val hiddenclosebutton = webJson.getInt("hiddenclosebutton")
                        if (hiddenclosebutton == 1) {
                            requireView().findViewById<ImageView>(R.id.tv_close)?.visibility = View.GONE
                        } else {
                            requireView().findViewById<ImageView>(R.id.tv_close)?.visibility = View.VISIBLE

                        }
                    }
                    if (webJson.has("hiddenbackbutton")) {
                        //android:id="@+id/iv_back"
                        val hiddenbackbutton = webJson.getInt("hiddenbackbutton")
                        if (hiddenbackbutton == 1) {
                            requireView().findViewById<RelativeLayout>(R.id.iv_back)?.visibility = View.GONE
                        } else {
                            requireView().findViewById<RelativeLayout>(R.id.iv_back)?.visibility = View.VISIBLE

                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

        })
    }

    /**
     * Both overloads test the link in the same order: scheme, login or sign-up page,
     * LaunchUtils.jump, then the mock-URL match. Every path returns true, so the WebView never
     * navigates on its own.
     */
    inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            val url = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                request.url.toString()
            } else {
                request.toString()
            }
            return if ((url.startsWith("http://") || url.startsWith("https://") || url.startsWith("nordeza://"))) {
                // Any nordeza.com login or sign-up page ends this session. The stored "mobile"
                // value is removed, LoginActivity is started, and then the app's activities are
                // cleared.
                if ((url.contains("nordeza.com")) && (url.contains("/user/login") || url.contains("/user/create") || url.contains("www.nordeza.com/user/login"))) {
                    SPUtils.getInstance(activity).remove("mobile")
                    view.stopLoading()
                    val intent = Intent(activity, LoginActivity::class.java)
                    activity?.let {
                        it.startActivity(intent)
                    }
                    WEApplication.getInstance().activityClear()
                    true
                } else if (LaunchUtils.jump(activity, url)) {
                    view.stopLoading()
                    true
                } else if (!url.contains(Api.URL_MOCK) || url.length > Api.URL_MOCK.length) {
                    view.stopLoading()
                    // The new MainActivity receives the link under the key "url", while this
                    // WebView stays on its current page.
                    val intent = Intent(activity, MainActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("url", url)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    true
                } else {
                    // Reloading by hand is what attaches the Authorization header, since the
                    // WebView's own navigation would not send it; true keeps the WebView from
                    // loading it a second time without it.
                    headers?.run {
                        view.loadUrl(url, this)
                    }

                    // True is returned even when headers is still null, in which case the link is
                    // simply dropped.
                    true
                }
            } else {
                // 非 http(s)、nordeza 开头的 url 不在 WebView 中加载
                true
            }

        }

        /**
         * The String-based overload is used by older WebViews and follows the same branch order.
         * Here the login branch leaves the stored "mobile" value in place, and the MainActivity
         * branch does not stop loading.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            LogUtil.d("----1---->$url")
            return if ((url.startsWith("http://") || url.startsWith("https://") || url.startsWith("nordeza://"))) {
                if ((url.contains("nordeza.com")) && (url.contains("/user/login") || url.contains("/user/create") || url.contains("www.nordeza.com/user/login"))) {
                    view.stopLoading()
                    val intent = Intent(activity, LoginActivity::class.java)
                    startActivity(intent)
                    WEApplication.getInstance().activityClear()
                    true
                } else if (LaunchUtils.jump(activity, url)) {
                    view.stopLoading()
                    true
                } else if (!url.contains(Api.URL_MOCK) || url.length > Api.URL_MOCK.length) {
                    val intent = Intent(activity, MainActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("url", url)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    true
                } else {
                    headers?.run {
                        view.loadUrl(url, this)
                    }
                    true
                }
            } else {
                // 非 http(s)、nordeza 开头的 url 不在 WebView 中加载
                true
            }
        }

        override fun onPageFinished(view: WebView, url: String) {
            // Skips the base handling once the fragment's view is gone or no longer holds the
            // web_view.
            if (this@MockFragment.view?.findViewById<ProgressWebView>(R.id.web_view) == null) return
            super.onPageFinished(view, url)
        }
    }

    /**
     * 口语评测初始化引擎结果回调
     */
    @JavascriptInterface
    fun kouyuEvaluatingInitializeEngine(kouyuInitStr: String) {
    }

    override fun onDestroy() {
        // Steps back one history entry before destroying the WebView. A null lastView, or one
        // without the WebView, skips both steps.
        if (lastView?.findViewById<ProgressWebView>(R.id.web_view) != null) {
            if (lastView!!.findViewById<ProgressWebView>(R.id.web_view).canGoBack()) {
                lastView!!.findViewById<ProgressWebView>(R.id.web_view)?.goBack()
            }
        }
        // The WebView is destroyed before super.onDestroy runs.
        lastView?.findViewById<ProgressWebView>(R.id.web_view)?.destroy()
        super.onDestroy()
    }

}
