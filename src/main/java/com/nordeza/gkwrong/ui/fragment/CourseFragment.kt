/*
 * Hosts a course web page in a WebView and connects it to native screens. initView calls init,
 * which sets up the WebView callbacks and builds the shared headers map from the auth token, app
 * id and channel. It then loads the grade-specific course URL with those headers; the same headers
 * are reattached whenever navigation stays on an app host. MyWebViewClient sends each navigation
 * down one path: course links go to requestVideoDetail, login or account-creation URLs go to
 * LoginActivity, and other URLs are offered to LaunchUtils. Page script can also call the
 * JsBridgeApp methods to hide header buttons or open a course video, which reaches
 * VideoListPlayActivity through MainVM.
 */
package com.nordeza.gkwrong.ui.fragment

import android.annotation.SuppressLint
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.blankj.utilcode.util.ToastUtils
import com.nordeza.gkwrong.LoginActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.WEApplication
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.pojo.CourseDetailsBean
import com.nordeza.gkwrong.requestNet.DesCallBack
import com.nordeza.gkwrong.requestNet.MainVM
import com.nordeza.gkwrong.ui.VideoListPlayActivity
import com.nordeza.gkwrong.utils.AmbassadorUtils
import com.nordeza.gkwrong.utils.Api
import com.nordeza.gkwrong.utils.LaunchUtils
import com.nordeza.gkwrong.utils.LogUtil
import com.nordeza.gkwrong.view.ProgressWebView

import org.json.JSONException
import org.json.JSONObject

class CourseFragment : BaseNavFragment() {

    /**
     * webUrl is both the prefix of the course page address and the reference host that isAppHost
     * compares against.
     */
    private var webUrl = Api.URL_COURSE
    private var webSettings: WebSettings? = null
    /**
     * Filled once in init and sent with every loadUrl this fragment issues, so a token change is
     * only picked up when init runs again.
     */
    var headers: HashMap<String, String>? = null
    var cookieManager: CookieManager? = null

    override fun initView(view: View?) {
        // init looks up every view through requireView, so it must not run without a view.
        if (view == null) return

        init()
    }

    override fun initData() {
        // Only steps back through WebView history; with no history the click does nothing.
        requireView().findViewById<RelativeLayout>(R.id.iv_back).setOnClickListener {
            if (requireView().findViewById<ProgressWebView>(R.id.web_view).canGoBack()) {
                requireView().findViewById<ProgressWebView>(R.id.web_view).goBack()
            }
        }
    }

    private fun init() {


        requireView().findViewById<ProgressWebView>(R.id.web_view).webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // The loading indicator is dismissed only once progress reaches 100.
                if (newProgress == 100) {
                    dismissLoading()
                }
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                // Goes through the fragment's nullable view, so a title arriving after the view is
                // gone changes nothing; a null title falls back to a fixed label.
                val tvTitle = this@CourseFragment.view?.findViewById<TextView>(R.id.tv_title)
                tvTitle?.apply {
                    this.text = title?: "我的"
                }
            }
        }

        requireView().findViewById<ProgressWebView>(R.id.web_view).webViewClient = MyWebViewClient()
        headers = HashMap()

        headers!!["Authorization"] = "App ${SPUtils.getInstance(activity).auth_token}"
        headers!!["appid"] = "kouyuAndroid"

        val channel = SPUtils.getChannel(activity)
        headers!!["gchannel"] = channel

        // Exposes the fragment itself to page script as JsBridgeApp; only its @JavascriptInterface
        // methods are callable from the page.
        requireView().findViewById<ProgressWebView>(R.id.web_view).addJavascriptInterface(this, "JsBridgeApp")
        webSettings = requireView().findViewById<ProgressWebView>(R.id.web_view).settings
        if (webSettings != null) {
            val settings: WebSettings = webSettings!!
            // Appends an app marker and the version name to the default user agent, so the page
            // can tell it runs inside the app.
            settings.setUserAgentString(settings.getUserAgentString() + " learnappKouyu/ noShowTabBar " + AmbassadorUtils.getVersionName(activity))
            settings.setDomStorageEnabled(true)
            settings.useWideViewPort = true
            settings.allowFileAccess = true
            settings.setSupportZoom(true)
            settings.loadWithOverviewMode = true
            settings.blockNetworkImage = false
            // Cached resources are used even when expired; the network is used only when nothing
            // is cached.
            settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
            settings.javaScriptEnabled = true
            settings.databaseEnabled = true
            settings.builtInZoomControls = false
            settings.loadsImagesAutomatically = true
            settings.setAppCacheEnabled(true)
            settings.mediaPlaybackRequiresUserGesture = false
        }
        requireView().findViewById<ProgressWebView>(R.id.web_view).getSettings().setAllowUniversalAccessFromFileURLs(false)
        // Remote WebView debugging follows the app's debuggable flag.
        WebView.setWebContentsDebuggingEnabled((requireActivity().applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        webSettings!!.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        requireView().findViewById<ProgressWebView>(R.id.web_view).requestFocus()

        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets some insecure subresources load inside an HTTPS page.
            webSettings!!.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }

        webSettings!!.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            val cookieManager = android.webkit.CookieManager.getInstance()
            // Third-party cookies are accepted for this WebView only.
            cookieManager.setAcceptThirdPartyCookies(requireView().findViewById(R.id.web_view), true)
        }
        // Course page path is "<grade>-3-0-1"; grade falls back to 1 when not stored
        if (SPUtils.getInstance(activity).contains("user_grade")){
            // With a stored grade of 2, the request goes to webUrl followed by 2-3-0-1.
            requireView().findViewById<ProgressWebView>(R.id.web_view).loadUrl(webUrl + SPUtils.getInstance(activity).getString("user_grade") + "-3-0-1",headers)
        }else {
            requireView().findViewById<ProgressWebView>(R.id.web_view).loadUrl(webUrl +"1" + "-3-0-1",headers)
        }
        LogUtil.d("----ua---->"+requireView().findViewById<ProgressWebView>(R.id.web_view).getSettings().getUserAgentString())
        LogUtil.d("----webUrl---->"+webUrl)
        cookieManager = CookieManager.getInstance()
        // Logs only whether a cookie exists for webUrl, never its value.
        LogUtil.d("-----cookie--->${cookieManager?.getCookie(webUrl) != null}")
        LogUtil.d("----web_view---->"+requireView().findViewById<ProgressWebView>(R.id.web_view).url)
    }

    override fun setRootView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.fragment_my, container, false)

    @JavascriptInterface
    fun setUIOptions(webUi: String) {
        // Bridge calls arrive off the UI thread, so view changes are posted to it; with no
        // attached activity nothing happens.
        activity?.runOnUiThread {
            try {
                var obj = JSONObject(webUi)
                // Only hides the share icon; no branch here shows it again.
                if (obj.has("sharable") && obj.getInt("sharable") != 1) {
                    requireView().findViewById<ImageView>(R.id.iv_rigth_1).visibility = View.GONE
                }
                // A value of 1 hides the button and any other integer shows it; a non-integer
                // throws, keeping the changes already made.
                if (obj.has("hiddenclosebutton")) {
                    if (obj.getInt("hiddenclosebutton") == 1) {
                        requireView().findViewById<ImageView>(R.id.tv_close).visibility = View.GONE
                    } else {
                        requireView().findViewById<ImageView>(R.id.tv_close).visibility = View.VISIBLE
                    }
                }

                if (obj.has("hiddenbackbutton")) {
                    if (obj.getInt("hiddenbackbutton") == 1) {
                        requireView().findViewById<RelativeLayout>(R.id.iv_back).visibility = View.GONE
                    } else {
                        requireView().findViewById<RelativeLayout>(R.id.iv_back).visibility = View.VISIBLE
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * WebView calls the request overload on newer API levels and the string overload on older
     * ones, so both must route URLs the same way.
     */
    inner class MyWebViewClient : WebViewClient(){
        @SuppressLint("NewApi")
        override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
            var url: String? = null
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                url = request.url.toString()

            } else {
                url = request.toString()

            }
            LogUtil.d("----2---->"+url)
            if (url.startsWith("learnapp://course")){
                // Course id is everything after the first "="
                var result = url.substring(url.indexOf("=") + 1, url.length)
                requestVideoDetail(result)
                return true
            }
            // A login URL needs an allowed scheme, the learnapp.example host text and a login or
            // create path; the stored mobile entry is removed before LoginActivity starts and
            // activityClear is called.
            if ((url.startsWith("http://") || url.startsWith("https://")||url.startsWith("learnapp://")) && (url.contains("learnapp.example") && (url.contains("/user/login")||url.contains("/user/create")||url.contains("www.learnapp.example/user/login")))) {
                SPUtils.getInstance(activity).remove("mobile")
                view.stopLoading()
                var intent = Intent(activity, LoginActivity::class.java)
                activity?.startActivity(intent)
                WEApplication.getInstance().activityClear()
                return true
            }
            // LaunchUtils gets the first chance; app hosts are reloaded here so the auth headers
            // go along, other web URLs are left to the WebView, and any other scheme is consumed.
            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("learnapp://")) {
                if (LaunchUtils.jump(activity, url)) {
                    view.stopLoading()
                    return true
                }

                if (isAppHost(url)) {
                    headers?.let {
                        view.loadUrl(url, it)
                    }
                    return true
                }
                return false
            } else {
                return true
            }
        }

        @SuppressLint("NewApi")
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {

            if ((url.startsWith("http://") || url.startsWith("https://")||url.startsWith("learnapp://")) && (url.contains("learnapp.example") && (url.contains("/user/login")||url.contains("/user/create")||url.contains("www.learnapp.example/user/login")))) {
                view.stopLoading()
                var intent = Intent(activity, LoginActivity::class.java)
                startActivity(intent)
                WEApplication.getInstance().activityClear()
                return true
            }

            if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("learnapp://")) {
                if (LaunchUtils.jump(activity, url)) {
                    view.stopLoading()
                    return true
                }

                if (isAppHost(url)) {
                    headers?.let { view.loadUrl(url, it) }
                    return true
                }
                return false
            } else {
                return true
            }
        }

        override fun onPageFinished(view: WebView, url: String) {

            // Skips the default handling once the fragment's view no longer holds the WebView.
            if (this@CourseFragment.view?.findViewById<ProgressWebView>(R.id.web_view) == null) return

            super.onPageFinished(view, url)
        }
    }

    private fun isAppHost(url: String): Boolean {
        val host = Uri.parse(url).host?.lowercase() ?: return false
        val appHost = Uri.parse(webUrl).host?.lowercase()
        return host == appHost || host == "learnapp.example" || host.endsWith(".learnapp.example")
    }

    private fun requestVideoDetail(kid:String){
        // On success the details open the player; on failure only a short toast is shown.
        MainVM.requestVideoDetail(kid,object:DesCallBack<CourseDetailsBean>{
            override fun success(any: CourseDetailsBean) {
                jump(any)
            }
            override fun failed(e: Throwable) {
                ToastUtils.showShort("获取视频信息失败")
            }

        })
    }


    private fun jump(bean:CourseDetailsBean){
        val bd = Bundle()
        // The player receives the details as a Serializable under the key bean.
        bd.putSerializable("bean",bean)
        val intent = Intent(activity,VideoListPlayActivity::class.java)
        intent.putExtras(bd)
        startActivity(intent)
    }

    @JavascriptInterface
    @Throws(JSONException::class)
    fun openCourseVideo(courseObject: String) {
        // Unlike setUIOptions, nothing is caught here: malformed JSON or a missing courseID throws
        // JSONException back to the bridge call.
        var jsonObject =  JSONObject(courseObject)
        val id =  jsonObject.getString("courseID")
        requestVideoDetail(id) }


    @JavascriptInterface
    fun kouyuEvaluatingInitializeEngine(kouyuInitStr:String){

    }
    override fun onDestroy() {
        // Uses lastView rather than requireView, so when it is null no WebView is destroyed.
        lastView?.findViewById<ProgressWebView>(R.id.web_view)?.apply {
            destroy()
        }
        super.onDestroy()
    }
}
