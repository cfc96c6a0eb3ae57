/*
 * Reads and clears WebView state through the platform CookieManager. uploadCookie scans the
 * cookies stored for a url, takes the value of any whose name contains "student", and turns its
 * "%"-separated parts into a comma list of at most three; clearCache and clearCookie wipe one
 * WebView's cache and every stored cookie.
 */
package com.nordeza.gkwrong.record

import android.content.Context
import android.os.Build
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.ValueCallback
import android.webkit.WebView

object GkWebUtil {

    /**
     * 取出 url 下名称含 "student" 的 cookie 值，按 "%" 拆分后用 "," 连接（最多前三段）
     */
    fun uploadCookie(url: String): String {
        val cookieManager = CookieManager.getInstance()
        val cookies = cookieManager.getCookie(url)
        var userMd5 = ""
        if (cookies == null)
            return userMd5
        for (cookie in cookies.split(";".toRegex()).toTypedArray()) {
            // When several cookies match, each overwrites userMd5, so the last one in the header
            // wins.
            if (cookie.substringBefore("=").contains("student") && cookie.indexOf("=") >= 0) {
                val value = cookie.substring(cookie.indexOf("=") + 1)
                // Example: "a%b%c%d" gives "a,b,c"; "a%b" gives "a,b".
                val parts = value.split("%".toRegex()).toTypedArray()
                if (parts.size == 1) {
                    userMd5 = parts[0]
                } else if (parts.size == 2) {
                    userMd5 = parts[0] + "," + parts[1]
                } else {
                    userMd5 = parts[0] + "," + parts[1] + "," + parts[2]
                }
            }
        }
        return userMd5
    }

    /**
     * 清除WebView缓存
     */
    fun clearCache(webView: WebView) {
        //清理Webview缓存数据
        webView.clearCache(true)
    }

    /**
     * 清除cookie
     */
    fun clearCookie(mContext: Context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(mContext)
            val cookieManager = CookieManager.getInstance()
            // Removal is asynchronous and the callback ignores its result, so cookies may remain
            // briefly after return.
            cookieManager.removeAllCookies(ValueCallback<Boolean?> { })
        } else {
            CookieSyncManager.createInstance(mContext)
            val cookieManager = CookieManager.getInstance()
            cookieManager.removeAllCookie()
        }
    }
}
