/*
 * Hosts the app's main screen, which is a five-page ViewPager driven by a bottom navigation bar,
 * plus a WebView that loads a fixed page with the stored auth token. onCreate sets the layout,
 * then initView configures and loads the WebView. setupBottomNavMenu then maps tab taps to page
 * indices and page changes back to checked menu items, and finally attaches the fragment adapter.
 * The menuItem field remembers the last checked tab so that each page change can uncheck it.
 */
package com.nordeza.gkwrong.ui

import android.content.pm.ApplicationInfo
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.viewpager.widget.ViewPager
import com.nordeza.gkwrong.BaseActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.adapter.ViewPagerAdapter
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.ui.fragment.CourseFragment
import com.nordeza.gkwrong.ui.fragment.HomeFragment
import com.nordeza.gkwrong.ui.fragment.MockFragment
import com.nordeza.gkwrong.ui.fragment.MyFragment
import com.nordeza.gkwrong.ui.fragment.WorkFragment
import com.nordeza.gkwrong.ui.view.CustomViewPager
import com.nordeza.gkwrong.utils.AmbassadorUtils
import com.nordeza.gkwrong.utils.Api
import com.google.android.material.bottomnavigation.BottomNavigationView
import kotlinx.android.synthetic.main.activity_main_v2.*

class MainV2Activity : BaseActivity() {

    private var menuItem: MenuItem? = null
    private lateinit var bottomNav: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The light status bar flag exists only from API 23, hence the check; the layout is also
        // drawn behind the status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        }
        // Must come before findViewById and the synthetic view_pager and web_view accesses, which
        // would otherwise find no views.
        setContentView(R.layout.activity_main_v2)
        bottomNav = findViewById(R.id.bottom_navigation)
        initView()
        setupBottomNavMenu()
    }

    private fun setupBottomNavMenu() {
        // Tab ids map to adapter positions as home 0, mock 1, work 2, course 3 and my 4, matching
        // the addFragment order in setupViewPager.
        bottomNav.setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                R.id.fragment_page_course -> {
                    view_pager.setCurrentItem(3, false)
                }
                R.id.fragment_page_home -> {
                    view_pager.setCurrentItem(0, false)
                }
                R.id.fragment_page_mock -> {
                    view_pager.setCurrentItem(1, false)
                }
                R.id.fragment_page_my -> {
                    view_pager.setCurrentItem(4, false)
                }
                R.id.fragment_page_work -> {
                    view_pager.setCurrentItem(2, false)
                }
            }

            // Returning false stops the navigation view from checking the tapped item itself;
            // onPageSelected does the checking once the page changes.
            false
        }

        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Checks the menu item at the same index as the page, so the menu's item order must
            // match the adapter's page order. On the first call menuItem is null, so item 0 is
            // unchecked instead.
            override fun onPageSelected(position: Int) {
                if (menuItem != null) {
                    menuItem?.isChecked = false
                } else {
                    bottomNav.menu.getItem(0).isChecked = false
                }
                menuItem = bottomNav.menu.getItem(position)
                menuItem?.isChecked = true
            }
        })

        setupViewPager(view_pager)
    }

    private fun setupViewPager(viewPager: CustomViewPager) {
        val adapter = ViewPagerAdapter(supportFragmentManager)

        adapter.addFragment(HomeFragment())
        adapter.addFragment(MockFragment())
        adapter.addFragment(WorkFragment())
        adapter.addFragment(CourseFragment())
        adapter.addFragment(MyFragment())

        viewPager.adapter = adapter
        // With five pages, a limit of 4 keeps every fragment alive whichever page is shown.
        viewPager.offscreenPageLimit = 4
    }

    private fun resetToDefaultIcon() {
        bottomNav.menu.findItem(R.id.fragment_page_home).setIcon(R.mipmap.tab_home_off)
        bottomNav.menu.findItem(R.id.fragment_page_mock).setIcon(R.mipmap.tab_mock_off)
        bottomNav.menu.findItem(R.id.fragment_page_work).setIcon(R.mipmap.tab_work_off)
        bottomNav.menu.findItem(R.id.fragment_page_my).setIcon(R.mipmap.tab_my_off)
    }

    private fun initView() {
        web_view.webChromeClient = WebChromeClient()
        web_view.webViewClient = WebViewClient()
        val map = HashMap<String, String>()
        // This header is sent only with the loadUrl call below; pages the WebView navigates to
        // afterwards do not get it.
        map.put("Authorization", "App " + SPUtils.getInstance(this).auth_token)
        // Exposes this activity to page scripts as JsBridgeApp; only its methods annotated
        // @JavascriptInterface can be called from JavaScript.
        web_view.addJavascriptInterface(this, "JsBridgeApp")
        val web_settings = web_view.settings
        web_settings.domStorageEnabled = true
        web_settings.useWideViewPort = true //将图片调整到适合webview的大小
        web_settings.allowFileAccess = true
        web_settings.setSupportZoom(true)
        web_settings.loadWithOverviewMode = true
        web_settings.blockNetworkImage = false //解决图片不显示
        // Cached resources are used even when expired, and the network is used only when nothing
        // is cached.
        web_settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        web_settings.javaScriptEnabled = true
        web_settings.databaseEnabled = true
        web_settings.builtInZoomControls = true
        web_settings.loadsImagesAutomatically = true
        web_settings.setAppCacheEnabled(true)
        web_settings.setMediaPlaybackRequiresUserGesture(false)
        val ua = web_settings.userAgentString
        // Appends the app's version name and a noShowTabBar marker to the WebView's default user
        // agent string.
        web_settings.userAgentString = ua + " nordezaKouyu/" + AmbassadorUtils.getVersionName(this@MainV2Activity) + " noShowTabBar/"
        web_view.settings.allowUniversalAccessFromFileURLs = false
        // Remote debugging of the WebView is turned on only when the app's debuggable flag is set.
        WebView.setWebContentsDebuggingEnabled((applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0)
        web_settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
        web_view.requestFocus()
        if (Build.VERSION.SDK_INT >= 21) {
            web_settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        web_settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(web_view, true)
        }
        web_view.loadUrl(Api.URL_MORE_BOOK, map)
    }
}
