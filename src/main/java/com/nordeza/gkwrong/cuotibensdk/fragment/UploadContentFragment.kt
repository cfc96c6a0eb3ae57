/*
 * Collects a question photo and an optional answer photo for one wrong-question entry, uploads
 * each to Qiniu storage, and can run an image search that fills in a matching question, its
 * explanation and a knowledge point. Tapping an image opens a bottom dialog that leads to the
 * camera (TakePhotoActivity) or the image picker, and picker results are passed on to
 * TakePhotoActivity as well. onActivityResult then shows the photo and calls getQiNiuToken, which
 * leads to qiniuUpload and Luban compression, and the returned storage key goes into the companion
 * map. The companion map, zhishidianName and the lazily created instance are shared through the
 * companion object rather than held per view. The grade shown comes from SPUtils, from
 * GradeSelectActivity's result, or from a sticky EventBus event, and EventBus registration runs
 * from onViewCreated to onDestroy.
 */
package com.nordeza.gkwrong.cuotibensdk.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.bumptech.glide.Glide
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.cuotibensdk.model.MessageEvent
import com.nordeza.gkwrong.cuotibensdk.model.QiniuTokenBean
import com.nordeza.gkwrong.cuotibensdk.model.SearchQuesBean
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack
import com.nordeza.gkwrong.cuotibensdk.permission.CallPermissions
import com.nordeza.gkwrong.cuotibensdk.permission.OnPermissionListener
import com.nordeza.gkwrong.cuotibensdk.ui.GradeSelectActivity
import com.nordeza.gkwrong.cuotibensdk.ui.ProgressWebView
import com.nordeza.gkwrong.cuotibensdk.ui.UploadWrongQuestionActivity
import com.nordeza.gkwrong.cuotibensdk.ui.camera.GlideLoader
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity
import com.nordeza.gkwrong.cuotibensdk.utils.CommonUtil
import com.nordeza.gkwrong.cuotibensdk.utils.CuotiUiUtils
import com.nordeza.gkwrong.cuotibensdk.utils.LogUtilH
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.cuotibensdk.ui.view.LoadingDialog
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM
import com.nordeza.gkwrong.utils.GradeUtil
import com.qiniu.android.common.FixedZone
import com.qiniu.android.http.ResponseInfo
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UpCompletionHandler
import com.qiniu.android.storage.UploadManager

import imagepicker.ImagePicker

import java.io.File
import java.io.Serializable
import java.lang.ref.WeakReference
import java.lang.reflect.InvocationTargetException

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import org.json.JSONException
import org.json.JSONObject

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

class UploadContentFragment : Fragment() {

    /**
     * Path of the latest question photo from the camera result, and the file the image-search
     * button sends. It is empty until a question photo arrives, and the answer photo never changes
     * it.
     */
    private var fileName = ""
    /**
     * Qiniu upload token. Each successful getQiNiuToken overwrites it just before starting the
     * upload that reads it inside the compression callback.
     */
    var token = ""
    /**
     * Passed as the grade argument of MainVM.getImgSearchQues.
     */
    private var gradeId = -1
    /**
     * Grade name handed to GradeSelectActivity. It is loaded from SPUtils in onClick and replaced
     * by a grade-select result or a status-100 event.
     */
    private var gradeName = ""

    /**
     * Grade id shown on screen. It starts from the stored "cuoti_grade_id" in initView, follows
     * later grade changes, and is sent to GradeSelectActivity.
     */
    var nowGradeId = -1
    private var nowSelectSubjectName = ""

    /**
     * These values live in the companion object, so they outlast any one view of this fragment and
     * can be read without an instance.
     */
    companion object {
        /**
         * newInstance is a lazy property, not a factory: every access after the first returns the
         * same fragment object.
         */
        val newInstance by lazy { UploadContentFragment() }
        var zhishidianName : String = ""
        var zhishidianId :Long = -1
        /**
         * Upload fields gathered here: "contentUrl" and "answerUrl" hold Qiniu keys, and
         * "image_search_id" holds the id of the matched question. Keys are removed when the
         * matching photo or match is cleared.
         */
        val map: MutableMap<String, String> = hashMapOf()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The container is not used as a parent, and the view is not attached; the fragment
        // manager attaches the returned view.
        return LayoutInflater.from(activity).inflate(R.layout.fragment_upload_content, null, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registration comes after the view exists, because OnMessageEvent writes into a view
        // found through requireView.
        EventBus.getDefault().register(this)
        initView()

    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    private fun initView() {
        CommonUtil.onTouchClick(requireView().findViewById(R.id.upload_content_next))
        // Converts the stored grade id to a display name with GradeUtil.
        requireView().findViewById<TextView>(R.id.upload_content_grade_text).text  = GradeUtil.getGradeName(SPUtils.getInstance(activity).getInt("cuoti_grade_id"))
        nowGradeId = SPUtils.getInstance(activity).getInt("cuoti_grade_id")

        onClick()

    }

    /**
     * Wires every button. The question image and the retry layout open the same question dialog,
     * and the answer image opens the answer dialog.
     */
    private fun onClick() {
        gradeName = SPUtils.getInstance(activity).getString("cuoti_grade_name")
        requireView().findViewById<ImageView>(R.id.upload_content_topic_img).setOnClickListener {
            showBottomDialog(2, 101, 1)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_again_upload_error).setOnClickListener {
            showBottomDialog(2, 101, 1)
        }

        requireView().findViewById<LinearLayout>(R.id.ll_use_orc).setOnClickListener {
            // Searches with the last question photo path. It runs even if fileName is still empty.
            getImgSearchQues(fileName)
        }

        requireView().findViewById<ImageView>(R.id.upload_content_parse_img).setOnClickListener {
            showBottomDialog(3, 102, 2)
        }
        requireView().findViewById<Button>(R.id.upload_content_grade_select).setOnClickListener {
            val intent = Intent(activity, GradeSelectActivity::class.java)
            intent.putExtra("cuoti_grade_id", nowGradeId)
            intent.putExtra("cuoti_grade_name", gradeName)
            // Request code 100 pairs with result code 1001 in onActivityResult.
            startActivityForResult(intent, 100)
        }

        // The casts require the host to be UploadWrongQuestionActivity; any other host throws
        // ClassCastException.
        requireView().findViewById<TextView>(R.id.upload_content_next).setOnClickListener {
            (activity as UploadWrongQuestionActivity).switchFragment(UploadLabelFragment.newInstance)
            (activity as UploadWrongQuestionActivity).switchViewBg(false)
        }

        // Returns the answer slot to its empty state: placeholder image, add prompt shown, close
        // button hidden.
        requireView().findViewById<ImageView>(R.id.close_content_parse).setOnClickListener {
            requireView().findViewById<ImageView>(R.id.upload_content_parse_img).setImageResource(R.drawable.cuoti_bg_upload)
            requireView().findViewById<LinearLayout>(R.id.upload_content_parse_add).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.close_content_parse).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_error_two).visibility = View.GONE
            // The removed answer photo is not sent with the question.
            map.remove("answerUrl")
        }

        // Rejects the matched question: hides both error links, blanks both web views, and drops
        // the search id recorded by getImgSearchQues.
        requireView().findViewById<TextView>(R.id.topic_error).setOnClickListener {
            requireView().findViewById<TextView>(R.id.topic_error).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.answer_error).visibility = View.GONE
            requireView().findViewById<ProgressWebView>(R.id.upload_content_topic_web).loadUrl("")
            requireView().findViewById<ProgressWebView>(R.id.upload_content_parse_web).loadUrl("")
            if (map.containsKey("image_search_id")) map.remove("image_search_id")
        }

        // Rejects only the answer part. The question view and image_search_id are kept.
        requireView().findViewById<TextView>(R.id.answer_error).setOnClickListener {
            requireView().findViewById<TextView>(R.id.answer_error).visibility = View.GONE
            requireView().findViewById<ProgressWebView>(R.id.upload_content_parse_web).loadUrl("")
        }


    }

    /**
     * type 1 means the question photo and type 2 the answer photo, and it only selects the map key
     * in qiniuUpload. A null token or a failed request ends here with nothing uploaded.
     */
    private fun getQiNiuToken(file: File, type: Int) {
        MainVM.getQiNiuToken(object : DesCallBack<QiniuTokenBean> {
            override fun success(any: QiniuTokenBean) {
                if (any.uptoken != null) {
                    token = any.uptoken
                    qiniuUpload(file, type)
                }
            }

            override fun failed(e: Throwable) {
                Log.d("getQiNiuToken", "getQiNiuToken error")
            }
        })
    }

    private fun qiniuUpload(file: File, type: Int) {
        // Files above 512 KiB go up in 256 KiB chunks. For example, a 1.2 MiB compressed file is
        // sent as five chunks, the last one partly filled. Timeouts are in seconds, and the
        // storage region is fixed to zone0.
        var configuration: Configuration = Configuration.Builder()
                .chunkSize(256 * 1024) //分片上传时，每片的大小
                .putThreshhold(512 * 1024) // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .zone(FixedZone.zone0)
                .build()

        LogUtilH.i("-------------开始压缩------------")
        // Luban compresses asynchronously. The upload starts only in onSuccess, on the compressed
        // file it returns, not on the original.
        Luban.with(activity)
                .load(file)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(file: File?) {
                        LogUtilH.i("-------------压缩成功------------")
                        // A new UploadManager is built for each upload with the configuration
                        // above.
                        var uploadManager = UploadManager(configuration)
                        // The object key comes from CuotiUiUtils using the stored user id. The
                        // final null means no extra upload options.
                        uploadManager.put(file, CuotiUiUtils.getUploadUrl(SPUtils.getInstance(activity).getString("cuoti_user_id"), activity), token, object : UpCompletionHandler {
                            override fun complete(key: String?, info: ResponseInfo, response: JSONObject?) {
                                LogUtilH.i("-------------上传返回结果------------")
                                try {
                                    // The map is updated only when the response is OK and carries
                                    // "key". Any failure leaves the earlier value for that type in
                                    // place.
                                    if (info.isOK && response != null && response.has("key")) {
                                        // Stores the key the server returned, not the local file
                                        // name.
                                        if (type==1){
                                            map["contentUrl"] = response.getString("key")
                                        }
                                        if (type==2) map["answerUrl"] = response.getString("key")
                                    }
                                } catch (e: JSONException) {
                                    Log.d("JSONException", "解析压缩json异常")
                                }
                            }
                        },null)
                    }

                    // On compression failure nothing is uploaded and the map is unchanged.
                    override fun onError(e: Throwable?) {
                        LogUtilH.i("-------------压缩异常------------")
                    }
                }).launch()
    }

    /**
     * Because the subscription is sticky, an event posted before registration in onViewCreated is
     * still delivered once the fragment registers. Only status 100, a grade change, is handled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    fun OnMessageEvent(event: MessageEvent) {
        if (event.status == 100){
            // Updating gradeName and nowGradeId as well means the next GradeSelectActivity launch
            // opens on this grade.
            requireView().findViewById<TextView>(R.id.upload_content_grade_text).text = event.name
            nowGradeId = event.id
            gradeName = event.name
        }
    }

    /**
     * Handles results by request code: 100 is grade select, 101 and 102 are the camera for the
     * question and the answer, and 1 and 2 are the image picker. The blocks are checked one after
     * another, not as else-if, and each needs its own result code.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        LogUtilH.i("onActivityResult")
        if (resultCode == 1001 && requestCode == 100) {
            requireView().findViewById<TextView>(R.id.upload_content_grade_text).text = data?.getStringExtra("cuoti_grade_name")
            // The !! throws if result 1001 arrives without data.
            nowGradeId = data?.getIntExtra("cuoti_grade_id", -1)!!
            gradeName = data?.getStringExtra("cuoti_grade_name")!!
        }

        if (resultCode == 4002 && requestCode == 101 && data != null) {
            // Shows the content URI from the result, while the "path" extra gives the file path
            // used for the upload.
            WeakReference<ImageView>(requireView().findViewById(R.id.upload_content_topic_img)).get()?.let { Glide.with(activity!!).load(data.data).into(it) }
            fileName = data.getStringExtra("path").toString()
            // A search id found for the previous photo does not belong to this one.
            setCuotiId("")
            // Hides the add prompt and shows ll_error_two once a question photo exists.
            requireView().findViewById<LinearLayout>(R.id.upload_content_topic_add).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_error_two).visibility = View.VISIBLE
            // The !! throws if "path" is missing. Otherwise the question upload starts with type
            // 1, which ends as map["contentUrl"].
            getQiNiuToken(File(data.getStringExtra("path")!!), 1)

        }

        if (resultCode == 4003 && requestCode == 102 && data != null){
            // Handles the answer photo like the question photo above, but it neither updates
            // fileName nor clears the search id.
            WeakReference<ImageView>(requireView().findViewById(R.id.upload_content_parse_img)).get()?.let { Glide.with(activity!!).load(data.data).into(it) }
            requireView().findViewById<ImageView>(R.id.close_content_parse).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.upload_content_parse_add).visibility = View.GONE
            // Type 2 makes the uploaded key land in map["answerUrl"].
            getQiNiuToken(File(data.getStringExtra("path")!!), 2)
        }

        // RESULT_OK comes from the image picker. The chosen items are forwarded to
        // TakePhotoActivity, so a picked image still comes back as 4002 or 4003 with a "path".
        if (resultCode == Activity.RESULT_OK) {
            LogUtilH.i("resultCode == Activity.RESULT_OK")
            // 跳转相机
            if (requestCode == 2) {
                startActivityForResult(Intent(activity, TakePhotoActivity::class.java).apply {
                    putExtra("formType", 3)
                    // The cast throws if the picker result has no "selectItems".
                    putExtra("mediaFiles", (data?.getSerializableExtra("selectItems") as Serializable))
                }, 102)
            }

            // Picker code 1 is the question slot: formType 2 with request 101.
            if (requestCode == 1) {
                startActivityForResult(Intent(activity, TakePhotoActivity::class.java).apply {
                    putExtra("formType", 2)
                    putExtra("mediaFiles", (data?.getSerializableExtra("selectItems") as Serializable))
                }, 101)
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sets the host window's dim amount to zero.
        this.activity?.window?.setDimAmount(0.0f)
    }

    /**
     * type is the formType passed to TakePhotoActivity. code is the request code for the camera
     * result. pickerCode is the request code for the image picker. The question image uses (2, 101, 1)
     * and the answer image uses (3, 102, 2).
     */
    private fun showBottomDialog(type:Int, code: Int, pickerCode: Int) {
        // The !! throws if the fragment is detached, because then no dialog is built.
        val dialog: Dialog? = this.activity?.let { Dialog(it, R.style.CustomDialog) }
        val view = View.inflate(activity, R.layout.dialog_custom_layout, null)
        dialog!!.setContentView(view)

        val window = dialog.window
        window?.setGravity(Gravity.BOTTOM)
        // Anchors the dialog to the bottom at full screen width, sized to its content.
        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        dialog.show()

        // Asks for camera and storage permission together. The camera opens only when isAll is
        // true, so a partial grant only shows a toast.
        dialog.findViewById<TextView>(R.id.tv_take_photo)!!.setOnClickListener {
            CallPermissions.with(activity as Activity)
                .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
                .request(object : OnPermissionListener {
                    override fun onPermissionResult(granted: MutableList<String>, isAll: Boolean) {
                        if (isAll)
                        {
                            val intent = Intent(activity, TakePhotoActivity::class.java)
                            intent.putExtra("formType", type)
                            startActivityForResult(intent, code)
                        }
                        else{
                            Toast.makeText(context, resources.getString(R.string.camera_denied), Toast.LENGTH_SHORT).show()
                        }
                    }

                    // When quick is true, CallPermissions also opens the permission settings page
                    // after the toast.
                    override fun errorPermission(denied: MutableList<String>, quick: Boolean) {
                        if (quick) {
                            Toast.makeText(context, resources.getString(R.string.camera_denied), Toast.LENGTH_SHORT).show()
                            CallPermissions.gotoPermissionSettings(context)
                        }
                        else{
                            Toast.makeText(context, resources.getString(R.string.camera_denied), Toast.LENGTH_SHORT).show()
                        }
                    }

                })
            // The dialog closes right after the request is made. The permission listener still
            // runs later, because it holds the fragment and not the dialog.
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_take_pic).setOnClickListener {
            // The picker opens only while the fragment is attached to an activity.
            if (this.activity != null)  openLocalImg(this.activity!!, pickerCode)
            dialog.dismiss()
        }

        dialog.findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dialog.dismiss()
        }

    }

    /**
     * Uses the same permission pair as the camera path before opening the picker. code is the
     * picker request code, 1 or 2, that onActivityResult checks.
     */
    private fun openLocalImg(context :Activity, code: Int) {
        CallPermissions.with(context)
            .permission("android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE")
            .request(object : OnPermissionListener {
                override fun onPermissionResult(granted: MutableList<String>, isAll: Boolean) {
                    if (isAll)  {
                        // At most one photo can be picked, and video items are listed as well.
                        ImagePicker.getInstance()
                            .setTitle("请选择您要上传的文件") //设置标题
                            .showVideo(true)
                            .setImageLoader(GlideLoader(activity))
                            .setMaxPhotoCount(1)
                            .start(context, code)
                    }
                    else{
                        Toast.makeText(context, resources.getString(R.string.camera_denied), Toast.LENGTH_SHORT).show()
                    }
                }

                override fun errorPermission(denied: MutableList<String>, quick: Boolean) {
                    if (quick) {
                        Toast.makeText(context, resources.getString(R.string.camera_denied), Toast.LENGTH_SHORT).show()
                        CallPermissions.gotoPermissionSettings(context)
                    }
                    else{
                        Toast.makeText(context, resources.getString(R.string.camera_denied), Toast.LENGTH_SHORT).show()
                    }
                }

            })
    }

    /**
     * EventBus registration is undone here, paired with the register call in onViewCreated.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    private fun initWebView(webview: WebView) {
        val webSettings = webview.getSettings()
        webSettings.setDomStorageEnabled(true)
        webSettings.useWideViewPort = true
        webSettings.setAllowFileAccess(true)
        webSettings.setSupportZoom(true)
        webSettings.setLoadWithOverviewMode(true)
        webSettings.setBlockNetworkImage(false)
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE)
        webSettings.setJavaScriptEnabled(true)
        webSettings.setDatabaseEnabled(true)

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        webSettings.setMediaPlaybackRequiresUserGesture(false)
        webview.requestFocus()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            val webSetting = webview.getSettings()
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            webview.getSettings().setAllowUniversalAccessFromFileURLs(true)
        } else {
            try {
                val clazz = webview.getSettings().javaClass
                val method = clazz.getMethod("setAllowUniversalAccessFromFileURLs", java.lang.Boolean.TYPE)
                if (method != null) {
                    method.invoke(webview.getSettings(), true)
                }
            } catch (e: NoSuchMethodException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        }

        // 5.0以上允许第三方 Cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(webview, true)
        }

    }

    /**
     * Sends the photo, stored user id, 0 and gradeId to MainVM. There are three outcomes: no
     * htmlList, an empty question, or a match. The loading dialog is closed after each success
     * branch and on failure.
     */
    private fun getImgSearchQues(filename: String) {
        val loadingDialog = LoadingDialog(activity)
        loadingDialog.show()
        val file = File(filename)
        MainVM.getImgSearchQues(SPUtils.getInstance(activity).getString("cuoti_user_id"), file,0, gradeId, object :  DesCallBack<SearchQuesBean> {
            override fun success(any: SearchQuesBean) {
                if (any.htmlList!=null){
                        // An empty ques string counts as no match, the same as a null htmlList,
                        // and clears any earlier search id.
                        if (any.htmlList.ques == "") {
                            setCuotiId("")
                            Toast.makeText(activity, "暂无相似题目哦,换张图片再试试吧", Toast.LENGTH_SHORT).show()
                        }else {
                            // A null base URL loads the HTML with no base, so relative links and
                            // images in it do not resolve.
                            requireView().findViewById<ProgressWebView>(R.id.upload_content_topic_web).loadDataWithBaseURL(null, any.htmlList.ques, "text/html", "UTF-8", null)
                            // The explanation comes first, with the answer appended straight after
                            // it in the same view.
                            requireView().findViewById<ProgressWebView>(R.id.upload_content_parse_web).loadDataWithBaseURL(null, any.htmlList.jiexi + any.htmlList.answer, "text/html", "UTF-8", null)
                            // A null search_result leaves the map as it is.
                            setCuotiId(any.result?.search_result?.image_search_id?.toString())
                            // Only the first knowledge point is used. An empty list sets
                            // zhishidianName to "" but leaves ll_point and its text as a previous
                            // search left them.
                            zhishidianName = any.knowledges.firstOrNull()?.name ?: ""
                            if (zhishidianName.isNotEmpty()){
                                requireView().findViewById<LinearLayout>(R.id.ll_point).visibility = View.VISIBLE
                                requireView().findViewById<TextView>(R.id.upload_content_point_text).text = zhishidianName
                            }
                        }
                }else {
                    // The no-match branch also writes the no-knowledge-point message into the
                    // point text.
                    setCuotiId("")
                    Toast.makeText(activity, "暂无相似题目哦,换张图片再试试吧", Toast.LENGTH_SHORT).show()
                    requireView().findViewById<TextView>(R.id.upload_content_point_text).text = "本本很抱歉呢，没有匹配到相关知识点哦"
                }
                loadingDialog.dismiss()
            }
            override fun failed(e: Throwable) {
                // Shows the exception message in a toast, which is blank if there is no message.
                Toast.makeText(activity, e.message, Toast.LENGTH_SHORT).show()
                loadingDialog.dismiss()
            }

        })
    }

    /**
     * A null id leaves the map unchanged, "" removes "image_search_id", and any other string
     * stores it. For example, setCuotiId("123") stores "123", and a later setCuotiId("") removes
     * it.
     */
    fun setCuotiId(cuotiId: String?) {
        if (cuotiId ==null) return
        if (cuotiId!= ""){
            map["image_search_id"] = "" + cuotiId
        }else {
            if (map.containsKey("image_search_id")){
                map.remove("image_search_id")
            }
        }
    }
}
