/*
 * Hosts the wrong-question upload screen, where two tab headers swap the content and label
 * fragments inside fl_upload and recolor themselves to mark the active one. Fragments are hidden
 * and shown rather than replaced, so switchFragment tracks the visible one in currentFragment, and
 * each fragment stays added once attached. Leaving by the top back icon or the system back key
 * always goes through a confirmation dialog. Successful activity results are handed on to the
 * content fragment.
 */
package com.nordeza.gkwrong.cuotibensdk.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.nordeza.gkwrong.BaseActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.cuotibensdk.fragment.UploadContentFragment
import com.nordeza.gkwrong.cuotibensdk.fragment.UploadLabelFragment
import com.nordeza.gkwrong.cuotibensdk.utils.LogUtilH
import com.nordeza.gkwrong.cuotibensdk.utils.view.CommonDialog

class UploadWrongQuestionActivity : BaseActivity() {
    var mFragment: Fragment? = null
    /**
     * Starts as a bare Fragment that is never added, so the first switchFragment call hides it
     * before attaching the real fragment; after that it holds the fragment last shown.
     */
    var currentFragment: Fragment = Fragment()

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_wrong_question)
        initView()
        onClick()
    }

    private fun initView(){
        findViewById<TextView>(R.id.top_title_select).visibility = View.GONE
        // The content fragment is shown first, but switchViewBg is not called here, so the
        // starting tab styling comes from the layout.
        mFragment = UploadContentFragment.newInstance
        mFragment?.let {
            switchFragment(it)
        }
    }

    private fun onClick(){
        findViewById<ImageView>(R.id.top_back).setOnClickListener {
            showDialog()
        }
        findViewById<FrameLayout>(R.id.upload_item_content).setOnClickListener {
            mFragment = UploadContentFragment.newInstance
            mFragment?.let {
                switchFragment(it)
                switchViewBg(true)
            }
        }

        findViewById<FrameLayout>(R.id.upload_item_label).setOnClickListener {
            mFragment = UploadLabelFragment.newInstance
            mFragment?.let {
                switchFragment(it)
                switchViewBg(false)
            }
        }

    }

    /**
     * true makes the content tab active (orange title, indicator visible) and resets the label
     * tab; false does the reverse, so exactly one indicator is visible after each call.
     */
    fun switchViewBg(isContent: Boolean) {
        if (isContent) {
            findViewById<TextView>(R.id.upload_item_content_title).setTextColor(resources.getColor(R.color.font_orange))
            findViewById<View>(R.id.upload_item_content_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.upload_item_label_title).setTextColor(resources.getColor(R.color.font_color))
            findViewById<View>(R.id.upload_item_label_view).visibility =
                View.GONE
        } else {
            findViewById<TextView>(R.id.upload_item_label_title).setTextColor(resources.getColor(R.color.font_orange))
            findViewById<View>(R.id.upload_item_label_view).visibility = View.VISIBLE
            findViewById<TextView>(R.id.upload_item_content_title).setTextColor(resources.getColor(R.color.font_color))
            findViewById<View>(R.id.upload_item_content_view).visibility = View.GONE
        }
    }

    fun switchFragment(fragment: Fragment) {
        // Reference comparison: tapping the tab that is already showing does nothing, so an
        // attached fragment is never added twice.
        if (currentFragment != fragment) {
            // Hidden fragments stay attached, so their views and input survive tab switches;
            // commitAllowingStateLoss avoids an exception if state has already been saved.
            supportFragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss()
            currentFragment = fragment
            if (!fragment.isAdded) { // 先判断是否被add过
                supportFragmentManager.beginTransaction().add(R.id.fl_upload, fragment).show(fragment)
                    .commitAllowingStateLoss() // 隐藏当前的fragment，add下一个到Activity中
            } else {
                supportFragmentManager.beginTransaction().show(fragment)
                    .commitAllowingStateLoss() // 隐藏当前的fragment，显示下一个
            }
        }
    }


    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after the superclass has saved, so whatever it stored under this key is overwritten
        // with null.
        outState.putParcelable("android:support:fragments", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        mFragment = null
    }

    override fun onBackPressed() {
        showDialog()
    }

    private fun showDialog() {
        val dialog = CommonDialog(this)
        dialog.setMessage("您确定要退出 错题本上传 吗？")
            .setTitle("温馨提示")
            .setSingle(false)
            .setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                override fun onPositiveClick() {
                    finish()
                    dialog.dismiss()
                }

                override fun onNegativeClick() {
                    dialog.dismiss()
                }
            }).show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only successful results are forwarded, and always to UploadContentFragment, whatever tab
        // is showing or request code arrived.
        if (resultCode == RESULT_OK) {
            LogUtilH.i("resultCode == Activity.RESULT_OK----activity")
            UploadContentFragment.newInstance.onActivityResult(requestCode, resultCode, data)
        }
    }


}
