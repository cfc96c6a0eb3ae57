/*
 * Base activity for subclasses that adds status bar styling, a list of shown dialogs that can be
 * cancelled together, and a click throttle. dialogShow adds to the dialog list, and dialogCancel
 * or dialogClear remove from it, while both isFastClick overloads share one last-click timestamp.
 */
package com.nordeza.gkwrong

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.ColorUtils
import java.util.concurrent.CopyOnWriteArrayList

open class BaseSpanActivity : AppCompatActivity() {
    /**
     * Reading this before onCreate has run throws, since the lateinit backing field is only
     * assigned there.
     */
    val context: Context get() = mContext
    private lateinit var mContext: Context
    private var lastClickTime: Long = 0
    private val dialogs: CopyOnWriteArrayList<DialogInterface> = CopyOnWriteArrayList<DialogInterface>()

    protected fun getStatusBarColor(): Int {
        return Color.WHITE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mContext = this
    }

    protected fun hideStable() {// 布局延伸到状态栏和导航栏下方，状态栏透明
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val decorView: View = window.decorView
            decorView.systemUiVisibility =
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            window.statusBarColor = Color.TRANSPARENT//setStatusBarColor 参数为透明色
        }
    }

    protected fun setStatusBar(color: Int) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
            window.statusBarColor = color
            if (isLightColor(color)) {
                // Light backgrounds get dark status bar icons; Color.WHITE has luminance 1.0, so
                // it takes this branch. Either branch replaces the whole visibility flag set,
                // including flags set by hideStable.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                window.decorView.systemUiVisibility = 0
            }
        }
    }

    private fun isLightColor(color: Int): Boolean {
        return ColorUtils.calculateLuminance(color) >= 0.5
    }

    open fun dialogShow(dialog: Dialog) {
        dialog.show()
        dialogs.add(dialog)
    }

    open fun dialogCancel(dialog: DialogInterface) {
        dialog.dismiss()
        dialog.cancel()
        dialogs.remove(dialog)

    }

    open fun dialogClear() {
        // The list iterates over a snapshot, so removing inside the loop does not throw.
        for (di in dialogs) {
            di.cancel()
            dialogs.remove(di)
        }

    }

    open fun isFastClick(): Boolean { //快速点击
        val time = System.currentTimeMillis()
        // A rejected click leaves lastClickTime unchanged, so the window runs from the last
        // accepted click: accepted at 1000 ms, a click at 1500 is fast, one at 1900 is accepted.
        if (time - lastClickTime < 800) {
            return true
        }
        lastClickTime = time
        return false
    }

    open fun isFastClick(time1: Long): Boolean { //快速点击
        val time = System.currentTimeMillis()
        // Same rule with a caller-chosen window in milliseconds, sharing the timestamp with the
        // 800 ms overload.
        if (time - lastClickTime < time1) {
            return true
        }
        lastClickTime = time
        return false
    }
}
