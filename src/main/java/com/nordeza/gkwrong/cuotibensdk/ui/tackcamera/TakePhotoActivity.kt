package com.nordeza.gkwrong.cuotibensdk.ui.tackcamera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.widget.Toast

import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.app.AppCompatActivity

import com.nordeza.common.utils.android10.IntentionType
import com.nordeza.common.utils.android10.fragment.ActivityResultFragment
import com.nordeza.gkwrong.cuotibensdk.ui.CuotibenUploadWrongActivity

import imagepicker.bean.MediaFile

import java.io.File

/**
 * Gets the photo of a wrong question: the picture picked in the album (extra mediaFiles) or else
 * one taken with the device's camera. The picture is copied to a file of the app. With formType 2
 * (question) or 3 (answer) it goes back to the caller as result 4002 / 4003 (data: the file's Uri,
 * extra "path"); opened without formType it opens the upload screen with the Uri.
 */
class TakePhotoActivity : AppCompatActivity() {

    private var formType = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        formType = intent.getIntExtra("formType", 0)
        if (savedInstanceState != null) return
        val mediaFiles = intent.getSerializableExtra("mediaFiles") as? List<*>
        val picked = mediaFiles?.firstOrNull() as? MediaFile
        if (picked != null) {
            deliver(Uri.fromFile(File(picked.path)))
        } else {
            ActivityResultFragment.launchActivityResult(IntentionType.TakePicture, supportFragmentManager,
                ActivityResultCallback { result -> if (result is Uri) deliver(result) else finish() }, null)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The camera was left without a picture: nothing to hand on.
        if (resultCode != RESULT_OK) finish()
    }

    private fun deliver(source: Uri) {
        val dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: filesDir
        val file = File(dir, "cuoti_" + System.currentTimeMillis() + ".jpg")
        try {
            contentResolver.openInputStream(source)!!.use { input ->
                file.outputStream().use { input.copyTo(it) }
            }
        } catch (e: Exception) {
            Toast.makeText(this, "图片读取失败", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        val uri = Uri.fromFile(file)
        when (formType) {
            2 -> setResult(4002, Intent().setData(uri).putExtra("path", file.absolutePath))
            3 -> setResult(4003, Intent().setData(uri).putExtra("path", file.absolutePath))
            else -> startActivity(Intent(this, CuotibenUploadWrongActivity::class.java).setData(uri))
        }
        finish()
    }
}
