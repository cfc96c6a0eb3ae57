/*
 * Shown after an upload succeeds; it can be left only through its two buttons. One button opens
 * the camera screen again, and the other closes the screen and notifies the refresh listener.
 */
package com.nordeza.gkwrong.cuotibensdk.ui

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.nordeza.gkwrong.BaseActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.cuotibensdk.GKWrongquestionDataFactory
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity

class UploadSuccessActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_success)
        findViewById<TextView>(R.id.jixu_paisuo).setOnClickListener {
            // Replaces this activity's own intent property before starting the camera screen.
            intent = Intent(this, TakePhotoActivity::class.java)
            startActivity(intent)
            finish()
        }
        findViewById<TextView>(R.id.jieshu_upload).setOnClickListener {
            finish()
            GKWrongquestionDataFactory.getInstance().notifyGKWrongquestionRefreshListener()
        }
    }

    /**
     * The body is empty, so the back key does nothing here.
     */
    override fun onBackPressed() {
    }
}
