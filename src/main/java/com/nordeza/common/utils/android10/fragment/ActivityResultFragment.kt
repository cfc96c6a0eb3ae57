/*
 * Runs one activity-result request through a fragment with no view and hands the outcome to a
 * caller's callback. launchActivityResult first stores the request kind in the companion field. It
 * then gives a new fragment the callback and an optional intent and adds it. In onCreate the
 * fragment registers the matching contract and launches it at once. On the result it calls the
 * callback and removes itself. All instances read the kind from that one field, so the value in
 * force when onCreate runs decides which contract is used.
 */
package com.nordeza.common.utils.android10.fragment

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.nordeza.common.utils.android10.IntentionType
import java.io.File

class ActivityResultFragment: Fragment() {

    companion object{

        /**
         * Read in onCreate, so it must be set before the fragment is added, which
         * launchActivityResult does as its first step.
         */
        var intentionType: IntentionType = IntentionType.StartActivityForResult

        /**
         * The callback receives an ActivityResult for StartActivityForResult, a Bitmap or null for
         * TakePicturePreview, and the image Uri or null for TakePicture.
         */
        fun launchActivityResult(
            intentionType: IntentionType,
            fragmentManager: FragmentManager,
            callback: ActivityResultCallback<Any?>,
            intent: Intent?
        ) {
            ActivityResultFragment.intentionType = intentionType

            val activityResultFragment = ActivityResultFragment()
            activityResultFragment.setCallback(callback)
            // Only StartActivityForResult uses the intent; the other kinds ignore it.
            if (intent != null) {
                activityResultFragment.setIntent(intent)
            }
            // commitAllowingStateLoss lets the add proceed even after the host saved its state.
            // The commit runs later, so onCreate sees the callback and intent already set.
            fragmentManager.beginTransaction().add(activityResultFragment, "ActivityResultFragment").commitAllowingStateLoss()
        }
    }

    /**
     * Cleared in onDestroy so the fragment stops holding the caller's callback.
     */
    private var mCallback: ActivityResultCallback<Any?>? = null
    private var mIntent: Intent? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Made again after a rotation or a restore, it has no callback or intent left: it only
        // removes itself and launches nothing a second time.
        if (savedInstanceState != null) {
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            return
        }

        // registerForActivityResult must be called before the fragment is started, which is why
        // registration and launch both happen here.
        when (intentionType) {
            IntentionType.StartActivityForResult -> {
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                    mCallback?.onActivityResult(result)
                    // Every handled kind removes the fragment once the callback returns, so each
                    // request leaves no fragment behind.
                    parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                }.launch(mIntent)
            }
            IntentionType.TakePicturePreview -> {
                // TakePicturePreview takes no input, so launch is given null.
                registerForActivityResult(ActivityResultContracts.TakePicturePreview()) { result: Bitmap? ->
                    mCallback?.onActivityResult(result)
                    parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                }.launch(null)
            }
            IntentionType.TakePicture -> {
                var uri: Uri? = null
                // On Q and above the output target is a new row in the shared MediaStore Pictures
                // collection. Below Q it is a FileProvider Uri for a file in the app-specific
                // Pictures directory.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // 操作MediaStore API的辅助类
                    val contentValues = ContentValues()
                    // The name is fr_crop_ followed by the current milliseconds, so files made at
                    // different moments get different names.
                    val fileName = String.format("fr_crop_%s.jpg", System.currentTimeMillis())
                    contentValues.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                    contentValues.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
                    // 获取MediaStore的路径操作辅助类
                    activity?.contentResolver?.also { resolver ->
                        // 创建插入的URI，返回插入的Uri对象
                        uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
                    }
                }else{
                    val fileName: String = String.format("fr_crop_%s.jpg", System.currentTimeMillis())
                    // 应用专属图片目录下用于保存拍照结果的文件
                    val file = File(activity?.getExternalFilesDir(Environment.DIRECTORY_PICTURES), fileName)
                    // 用于获取FileProvider过程的上下文
                    val appContext: Context = requireActivity().applicationContext
                    // The authority must match a FileProvider declared as the package name plus
                    // .fileProvider, or getUriForFile throws.
                    val authority = activity!!.packageName + ".fileProvider"
                    uri = FileProvider.getUriForFile(appContext, authority, file)
                }

                // A val copy gives the result lambda a fixed value to capture instead of the
                // mutable uri. It stays null when no activity or resolver was present.
                val finalUri = uri
                registerForActivityResult(ActivityResultContracts.TakePicture()) { success: Boolean ->
                    // Without a picture the caller gets null, and on Q and above the empty row
                    // inserted for it is deleted.
                    if (!success && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                        finalUri?.let { activity?.contentResolver?.delete(it, null, null) }
                    }
                    // On success the caller gets the Uri the camera wrote to. Below Q a failed
                    // capture deletes nothing.
                    mCallback?.onActivityResult(if (success) finalUri else null)
                    parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                }.launch(finalUri)
            }
            else -> {}
        }
    }

    private fun setIntent(intent: Intent) {
        mIntent = intent
    }

    private fun setCallback(callback: ActivityResultCallback<Any?>) {
        mCallback = callback
    }

    /**
     * Only the callback is cleared; mIntent and the shared intentionType keep their values.
     */
    override fun onDestroy() {
        mCallback = null
        super.onDestroy()
    }
}
