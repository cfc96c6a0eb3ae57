/*
 * Hosts a homework web page in a WebView inside a navigation fragment, choosing between two URL
 * constants by the stored user type and sending auth headers with the first load. initView picks
 * the URL and calls init, which installs the chrome and navigation clients, builds the shared
 * headers map, registers this fragment as a JavaScript bridge, configures the settings and loads
 * the page. The page can call setUIOptions through the bridge to hide or show toolbar buttons.
 * MyWebViewClient intercepts every navigation and either sends it to login, hands it to
 * LaunchUtils, reloads it in place with the headers, or opens it in MainActivity.
 */
package com.nordeza.gkwrong.ui.fragment

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.net.Uri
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

import kotlinx.android.synthetic.main.fragment_work.*

import org.json.JSONObject

class WorkFragment : BaseNavFragment() {

    /**
     * Built once in init and reused by both shouldOverrideUrlLoading overloads, so in-page
     * homework navigations carry the same Authorization, appid and gchannel values; while it is
     * still null, those navigations are consumed without loading anything.
     */
    var headers: HashMap<String, String>? = null
    private var webSettings: WebSettings? = null
    /**
     * Starts as the student URL and is replaced in initView, before init reads it, when the stored
     * userType is "3".
     */
    private var webUrl : String = Api.URL_HOMEWORK_STUDENT

    /**
     * init runs only when a view is passed, so with a null view no clients are set and no page
     * loads.
     */
    override fun initView(view: View?) {
        if(view != null) {
            val userType = SPUtils.getInstance(activity).getString("userType")
            if (userType == "3") webUrl = Api.URL_HOMEWORK_TEACHER
            init()
        }
    }

    override fun initData() {
        // Steps back through the WebView history; with no history the tap does nothing.
        iv_back.setOnClickListener {
            if(web_view.canGoBack()){
                web_view.goBack()
            }
        }
    }

     override fun setRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
         return inflater.inflate(R.layout.fragment_work, container, false)
    }

    private fun init(){
        // Reaching progress 100 dismisses the loading indicator, and a page without a title shows
        // "作业" in the toolbar.
        web_view.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    dismissLoading()
                }
            }
            override fun onReceivedTitle(view: WebView?, title: String?) {
                tv_title?.text = title ?: "作业"
            }
        })
        web_view.setWebViewClient(MyWebViewClient())

        //新建一个HashMap用来存放参数，固定键值
        headers = HashMap()
        // The token is read once here, so a token stored later is not sent until init runs again.
        headers!!["Authorization"] = "App " + SPUtils.getInstance(activity).auth_token
        headers!!["appid"] = "YOUR_APP_ID"
        headers!!["gchannel"] = SPUtils.getChannel(activity)

        // Page script reaches this fragment as JsBridgeApp and can call only the methods marked
        // @JavascriptInterface.
        web_view.addJavascriptInterface(this, "JsBridgeApp")

        webSettings = web_view.getSettings()
        webSettings?.apply {
            domStorageEnabled = true
            useWideViewPort = true
            allowFileAccess = true
            setSupportZoom(true)
            loadWithOverviewMode = true
            blockNetworkImage = false
            this.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            javaScriptEnabled = true
            databaseEnabled = true
            setBuiltInZoomControls(false)
            loadsImagesAutomatically = true//自动加载图片
            setAppCacheEnabled(true)
            this.mediaPlaybackRequiresUserGesture = false
            val ua = this.userAgentString
            // Appends a marker and the app version to the default user agent, so pages can tell
            // they run inside this app.
            this.setUserAgentString(ua + " nordezaKouyu/noShowTabBar/" + AmbassadorUtils.getVersionName(activity))
        }

        web_view.settings.allowUniversalAccessFromFileURLs = false
        // Remote debugging of web contents is switched on only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((requireActivity().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)

        webSettings!!.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN


        web_view.requestFocus()
        // 安卓加载https界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources on API 21 and
            // later.
            webSettings!!.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webSettings!!.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            // Third-party cookies must be enabled per WebView from API 21 on.
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_view, true)
        }

        web_view.loadUrl(webUrl, headers!!)
    }

    /**
     * Called by page script on a WebView background thread, so the view changes are posted to the
     * UI thread, and the call is dropped when no activity is attached. Example:
     * {"sharable":0,"hiddenclosebutton":1} hides the share icon and the close button, while
     * missing keys leave views as they are. sharable can only hide the icon, never show it again.
     * Bad JSON or non-integer values throw and are caught here.
     */
    @JavascriptInterface
    fun setUIOptions(webUi: String){
        activity?.let {
            it.runOnUiThread {
                try {
                    val jsonObject = JSONObject(webUi)
                    // 取是否允许分享菜单
                    if (jsonObject.has("sharable")) {
                        val sharable = jsonObject.getInt("sharable")
                        if (sharable != 1) {
                            view!!.findViewById<View>(R.id.iv_rigth_1).visibility = View.GONE
                        }
                    }
                    // 取是否隐藏关闭按钮
                    if (jsonObject.has("hiddenclosebutton")) {
                        val hidden = jsonObject.getInt("hiddenclosebutton")
                        if (hidden == 1) {
                            view!!.findViewById<View>(R.id.tv_close).visibility = View.GONE
                        } else {
                            view!!.findViewById<View>(R.id.tv_close).visibility = View.VISIBLE
                        }
                    }
                    // 取是否隐藏返回按钮
                    if (jsonObject.has("hiddenbackbutton")) {
                        val hidden = jsonObject.getInt("hiddenbackbutton")
                        if (hidden == 1) {
                            view!!.findViewById<View>(R.id.iv_back).visibility = View.GONE
                        } else {
                            view!!.findViewById<View>(R.id.iv_back).visibility = View.VISIBLE
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun onDestroy() {
        // Destroys the WebView held by lastView before the fragment's own teardown.
        lastView?.findViewById<ProgressWebView>(R.id.web_view)?.let {
            it.destroy()
        }
        super.onDestroy()
    }

    private fun isHomeworkUrl(url: String): Boolean {
        val target = Uri.parse(url)
        return listOf(Api.URL_HOMEWORK_TEACHER, Api.URL_HOMEWORK_STUDENT).any { base ->
            val baseUri = Uri.parse(base)
            target.scheme.equals(baseUri.scheme, true) &&
                target.host.equals(baseUri.host, true) &&
                target.port == baseUri.port &&
                (target.path ?: "").startsWith(baseUri.path ?: "")
        }
    }

    @JavascriptInterface
    fun kouyuEvaluatingInitializeEngine(kouyuInitStr: String) {

    }

    inner class MyWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            var url = ""
            if (Build.VERSION.SDK_INT >= 21) {
                url = request.url.toString()
            } else {
                url = request.toString()
            }
            LogUtil.d("------url------->$url")
            // URLs with any other scheme fall through to the final return true and are never
            // loaded.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("nordeza://")) {

                if (url.contains("appmaker.example")) {
                    // A login or create page on that host means the session has ended: the stored
                    // mobile entry is removed, LoginActivity starts, and then activityClear runs.
                    if (url.contains("/user/login") || url.contains("/user/create") || url.contains("www.appmaker.example/user/login")) {
                        SPUtils.getInstance(this@WorkFragment.activity).remove("mobile")
                        view.stopLoading()
                        val loginIntent = Intent(this@WorkFragment.activity, LoginActivity::class.java)
                        this@WorkFragment.activity?.apply {
                            startActivity(loginIntent)  //重新登录
                        }
                        WEApplication.getInstance().activityClear()
                        return true
                    }
                }

                // A true result means LaunchUtils took the URL, so the WebView stops loading.
                if (LaunchUtils.jump(this@WorkFragment.activity, url)) {
                    view.stopLoading()
                    return true
                }

                // Reloading through loadUrl with the headers makes this page load carry the auth
                // values too.
                if (isHomeworkUrl(url)) {
                    headers?.let {
                        view.loadUrl(url, it)
                    }
                    return true
                } else{
                    // Any other URL opens in a new MainActivity, passed as the "url" extra.
                    val intent = Intent(this@WorkFragment.activity, MainActivity::class.java)
                    val bundle = Bundle()
                    bundle.putString("url", url)
                    intent.putExtras(bundle)
                    startActivity(intent)
                    return true
                }


            }
            return true
        }

        /**
         * Older string-based callback with the same routing, except that the login branch does not
         * remove the stored mobile entry.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            LogUtil.d("------url---2---->$url")
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("nordeza://")) {

                if (url.contains("appmaker.example")) {
                    if (url.contains("/user/login") || url.contains("/user/create") || url.contains("www.appmaker.example/user/login")) {

                        view.stopLoading()
                        val loginIntent = Intent(this@WorkFragment.activity, LoginActivity::class.java)
                        this@WorkFragment.startActivity(loginIntent)
                        WEApplication.getInstance().activityClear()
                        return true
                    }
                }

                if (LaunchUtils.jump(this@WorkFragment.activity, url)) {
                    view.stopLoading()
                    return true
                }
                if (isHomeworkUrl(url)){

                    headers?.let {
                        view.loadUrl(url, it)
                    }
                    return true
                }
                val intent = Intent(this@WorkFragment.activity, MainActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", url)
                intent.putExtras(bundle)
                startActivity(intent)
                return true
            }
            return true
        }

        override fun onPageFinished(view: WebView, url: String) {
            // The synthetic web_view lookup can be null once the fragment's view is gone, so the
            // callback stops early.
            if (web_view == null) return
            super.onPageFinished(view, url)
        }

    }


}
