/*
 * Declares a camera capture screen built from the cuoti_activity_camera layout. Its fields hold
 * state for photo and video capture, including recording flags, duration limits, request codes,
 * album selection, progress and playback helpers. onCreate does nothing beyond inflating the
 * layout.
 */
package com.nordeza.gkwrong.cuotibensdk.ui.camera

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.TextureView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.nordeza.gkwrong.R
import imagepicker.bean.MediaFile
import java.io.File
import org.reactivestreams.Subscription

class CameraTackActivity : AppCompatActivity() {

    private var mContext: Context? = null

    private var rl_camera: RelativeLayout? = null//总布局

    private var recorderPath: String? = null//录像路径
    var mediaFiles: List<MediaFile>? = null
    private var photoPath: String? = null
    var cookie: String? = null

    var video: MediaCaptureBean.Video? = null
    var photo: MediaCaptureBean.Photo? = null
    var mediaCaptureBean: MediaCaptureBean? = null

    private var cameraManager: CameraManager? = null

    val REQUEST_PHOTO = 1

    val REQUEST_VIDEO = 2

    /**
     * Compared against lengthLimit, which counts milliseconds, so this is one second.
     */
    private val MIN_RECORD_TIME = 1000

    private val PLUSH_PROGRESS = 100

    /**
     * Has the value 1, the same as the public REQUEST_PHOTO.
     */
    private val REQUEST_SELECT_IMAGES_CODE = 1

    private var mCameraView: CameraView? = null

    var mediaFile: MediaFile? = null
    private var progressSubscription: Subscription? = null

    private var takePhotoSubscription: Subscription? = null

    private var mTextureView: TextureView? = null

    private var isResume: Boolean = false

    private var isSupportRecord: Boolean = false

    private var isRecording: Boolean = false//是否正在录制

    /**
     * Counted in milliseconds: 30000 is the 30 seconds noted, so a 15-second limit would be 15000.
     */
    var lengthLimit = 30000//视频录制时长，默认是30秒

    var f: File? = null

    private var tv_flash: TextView? = null
    private var tv_hint: TextView? = null
    private var tv_exit: TextView? = null

    var canSelectFromAlbum = true

    private var tv_photo_album: TextView? = null

    private var mProgressbar: CameraProgressBar? = null

    private var iv_cancel: ImageView? = null
    private var iv_sure: ImageView? = null

    private var loading: Dialog? = null

    private var playerManager: MediaPlayerManager? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cuoti_activity_camera)

    }

    fun showLoading(msg: String) {
    }

    fun hideLoading() {
    }
}
