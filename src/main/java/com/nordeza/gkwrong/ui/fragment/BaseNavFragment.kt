/*
 * Base fragment that keeps its first inflated view and runs the subclass's initView and initData
 * only once, even when the view is requested again. It also provides shared click throttling and a
 * lazily created loading dialog.
 */
package com.nordeza.gkwrong.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.nordeza.gkwrong.view.LoadingDialog

abstract class BaseNavFragment : Fragment() {
    var isFragmentViewInit = false

    var lastView: View? = null
    var loadingDialog: LoadingDialog? = null

    abstract fun setRootView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // The cached view is returned on later calls, so setRootView runs only once per fragment
        // instance.
        if (lastView == null) {
            lastView = setRootView(inflater, container, savedInstanceState)
        }
        return lastView
    }

    abstract fun initView(view: View?)

    abstract fun initData()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Because the view is reused, this guard keeps initView and initData from running twice.
        // super.onViewCreated is also skipped after the first time.
        if (!isFragmentViewInit) {
            super.onViewCreated(view, savedInstanceState)
            initView(view)
            initData()
            isFragmentViewInit = true
        }
    }

    /**
     * Shared by both isFastClick overloads.
     */
    private var lastClickTime: Long = 0

    open fun isFastClick(): Boolean {
        val time = System.currentTimeMillis()
        // A fast click does not update lastClickTime. With clicks at 1000 and 1500 ms, the second
        // returns true and the window still starts at 1000.
        if (time - lastClickTime < 800) {
            return true
        }
        lastClickTime = time
        return false
    }

    open fun isFastClick(interval: Long): Boolean {
        val time = System.currentTimeMillis()
        if (time - lastClickTime < interval) {
            return true
        }
        lastClickTime = time
        return false
    }

    open fun showLoading() {
        if (loadingDialog == null) {
            // Created on first use and reused on later calls.
            loadingDialog = LoadingDialog(activity, "加载中...")
        }
        if (loadingDialog != null) {
            loadingDialog!!.show()
        }
    }

    open fun dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog!!.isShowing) {
                loadingDialog!!.dismiss()
            }
        }
    }
}
