/*
 * Builds a dialog whose layout holds an image that spins about its center as soon as the dialog is
 * constructed. showDialog creates one inner dialog of the same kind on its first call and reuses
 * it on later calls. dismissDialog closes that inner dialog, so it only has an effect after
 * showDialog has run.
 */
package com.nordeza.gkwrong.cuotibensdk.ui.view

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.ImageView

import com.nordeza.gkwrong.R

class LoadingDialog(context: Context, canNotCancel: Boolean) :
    Dialog(context, R.style.LoadingDialog) {

    /**
     * Stays null until the first showDialog call, so calling dismissDialog before that does
     * nothing.
     */
    private var loadingDialog: LoadingDialog? = null

    constructor(context: Context?) : this(context!!, false)

    init {
        setContentView(R.layout.layout_loading_view)
        val ivImg: ImageView = findViewById(R.id.iv_image)
        // Pivots at 0.5 relative to the view itself, so the image turns about its own center.
        val anim: Animation = RotateAnimation(
            0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        anim.duration = 2000
        // A repeatCount of 10 gives 11 turns of 2000 ms, about 22 seconds, and then fillAfter
        // holds the final angle.
        anim.repeatCount = 10
        anim.fillAfter = true
        ivImg.startAnimation(anim)
    }

    fun showDialog(context: Context, isCancel: Boolean) {
        // For a finishing Activity, this returns before any dialog is created or shown.
        if (context is Activity) {
            // 判断所在activity状态
            if (context.isFinishing) {
                return
            }
        }

        if (loadingDialog == null) {
            loadingDialog = LoadingDialog(context, isCancel)
        }
        loadingDialog?.show()
    }

    fun dismissDialog() {
        loadingDialog?.dismiss()
    }


}
