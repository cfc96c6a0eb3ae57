/*
 * Collects one wrong-question record from photos and option choices and submits it. onCreate shows
 * the launching photo, uploads it to Qiniu and loads the grade, source and reason options into
 * three selectable lists. Choices, uploaded file keys and the image-search id all build up in the
 * shared map, which tv_commit validates, tops up and passes to MainVM.uploadWrongTopic. Photo
 * retakes and answer photos return through onActivityResult, which uploads again and resets the
 * related view and map state. The search button compresses the question photo and asks the server
 * for a matching question to show as HTML.
 */
package com.nordeza.gkwrong.cuotibensdk.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.FileIOUtils
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.GsonUtils
import com.blankj.utilcode.util.ImageUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.UriUtils
import com.bumptech.glide.Glide
import com.nordeza.gkwrong.BaseActivity
import com.nordeza.gkwrong.MainActivity
import com.nordeza.gkwrong.R
import com.nordeza.gkwrong.adapter.SelectAdapter
import com.nordeza.gkwrong.cuotibensdk.model.MoreOptionsBean
import com.nordeza.gkwrong.cuotibensdk.model.QiniuTokenBean
import com.nordeza.gkwrong.cuotibensdk.model.SearchQuesBean
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack
import com.nordeza.gkwrong.requestNet.ApiException
import com.nordeza.gkwrong.cuotibensdk.ui.tackcamera.TakePhotoActivity
import com.nordeza.gkwrong.cuotibensdk.ui.view.CheckGradePopup
import com.nordeza.gkwrong.cuotibensdk.utils.CuotiUiUtils
import com.nordeza.gkwrong.cuotibensdk.utils.LogUtilH
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.cuotibensdk.utils.view.CommonDialog
import com.nordeza.gkwrong.cuotibensdk.ui.view.LoadingDialog
import com.nordeza.gkwrong.cuotibensdk.utils.view.OpenVipPopup
import com.nordeza.gkwrong.cuotibensdk.vm.MainVM
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.qiniu.android.common.FixedZone
import com.qiniu.android.storage.Configuration
import com.qiniu.android.storage.UploadManager

import java.io.File
import java.io.Serializable

import org.greenrobot.eventbus.EventBus
import org.json.JSONException

import top.zibin.luban.Luban
import top.zibin.luban.OnCompressListener

/**
 * 描述：上传错题
 */
class CuotibenUploadWrongActivity : BaseActivity(), View.OnClickListener {

    /**
     * Each adapter lists one option group, and its click listener records the chosen item's id
     * (and for source and reason, its name) in map.
     */
    private lateinit var adapterGrade: SelectAdapter
    private lateinit var adapterForm: SelectAdapter
    private lateinit var adapterCause: SelectAdapter

    /**
     * Uri of the current question photo, which rb_search reads to find the file to compress and
     * search.
     */
    private var uri: Uri? = null

    /**
     * Starts at -1 but onCreate overwrites it from preferences; checkGrade replaces it and
     * refetches the options for the new grade.
     */
    var gradeId = -1

    /**
     * Backing lists handed to the adapters in initAdapter; the server response is pushed in
     * through setNewData.
     */
    private val dataGrade = mutableListOf<MoreOptionsBean.FilterOptionsBean.OptionsBean>()
    private val dataForm = mutableListOf<MoreOptionsBean.FilterOptionsBean.OptionsBean>()
    private val dataCause = mutableListOf<MoreOptionsBean.FilterOptionsBean.OptionsBean>()

    /**
     * Latest Qiniu upload token, read by qiniuUpload when the put runs, so the most recent
     * getQiNiuToken success decides which token is used.
     */
    private var token = ""
    private var fileName = ""
    /**
     * Request body for requestUpload: the option ids and names, gradeId, contentUrl, answerUrl,
     * image_search_id and fixed counters, cleared only after a successful upload.
     */
    val map: MutableMap<String, String> = HashMap()
    /**
     * Uri strings that the enlarge-image clicks pass on as the "url" extra; imageHead follows the
     * question photo and imageBody the answer photo.
     */
    var imageHead = ""
    var imageBody = ""

    /**
     * Id of the chosen item in the first option list, sent to the image search; "0" until an item
     * in that list is tapped.
     */
    private var subjectId = "0"
    /**
     * HTML of the question found by the last successful image search; while it is empty, rb_search
     * starts a new search.
     */
    private var ques = ""

    /**
     * Loads the saved grade, then shows and uploads the photo in intent.data as the question image
     * (type 1 → map["contentUrl"]). Options are fetched last, after the adapters they fill are
     * created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cuotiben_upload_wrong)
        gradeId = SPUtils.getInstance(this).getInt("cuoti_grade_id")
        findViewById<TextView>(R.id.text_check_grade).text = SPUtils.getInstance(this).getString("cuoti_grade_name")
        if (intent != null) {
            uri = intent.data
            imageHead = intent.data.toString()
            Glide.with(this).load(intent.data).into(findViewById<ImageView>(R.id.image_photo))
            Glide.with(this).load(intent.data).into(findViewById<ImageView>(R.id.image_steam_photo))
            val file = UriUtils.uri2File(uri)
            getQiNiuToken(file , 1)   //获取七牛云上传凭证
        }

        // The adapters must exist before requestFilterOptions can call setNewData on them.
        initAdapter()
        listOf(R.id.back, R.id.image_head, R.id.image_body, R.id.image_photo, R.id.image_steam_photo, R.id.rb_search, R.id.iv_delete,
                R.id.image_answer_photo, R.id.re_upload, R.id.text_check_grade, R.id.tv_commit).forEach { findViewById<View>(it).setOnClickListener(this) }

        requestFilterOptions()
    }

    /**
     * 实例化三个适配器并设置监听
     */
    private fun initAdapter() {
        //年级
        adapterGrade = SelectAdapter(dataGrade)
        // A wrapping flexbox row with vertical scrolling turned off, so all options lay out inline
        // and the list is not scrolled inside the page.
        findViewById<RecyclerView>(R.id.upload_content_subject_rv).layoutManager = object : FlexboxLayoutManager(this,FlexDirection.ROW,FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean = false
        }
        findViewById<RecyclerView>(R.id.upload_content_subject_rv).adapter = adapterGrade
        adapterGrade.setOnItemChildClickListener { _, _, position ->
            adapterGrade.setDefItem(position)
            // The id is stored as a string; an id of 3.0 gives "3.0", which getImgSearchQues turns
            // back into 3 with toFloat().toInt().
            map["xueke"] = "" + adapterGrade.getItem(position)?.id
            subjectId = adapterGrade.getItem(position)?.id.toString()
        }

        //形式
        adapterForm = SelectAdapter(dataForm)
        findViewById<RecyclerView>(R.id.label_mastery_rv).layoutManager = object : FlexboxLayoutManager(this,FlexDirection.ROW,FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean = false
        }
        findViewById<RecyclerView>(R.id.label_mastery_rv).adapter = adapterForm
        adapterForm.setOnItemChildClickListener { _, _, position ->
            adapterForm.setDefItem(position)
            // Both the source id and its name go into the request; tv_commit checks only for
            // worngSourceId.
            map["worngSourceId"] = "${adapterForm.getItem(position)?.id}"
            map["worngSource"] = "${adapterForm.getItem(position)?.name}"
        }

        //错误原因
        adapterCause = SelectAdapter(dataCause)
        findViewById<RecyclerView>(R.id.label_wrong_reason_rv).layoutManager = object : FlexboxLayoutManager(this,FlexDirection.ROW,FlexWrap.WRAP) {
            override fun canScrollVertically(): Boolean = false
        }
        findViewById<RecyclerView>(R.id.label_wrong_reason_rv).adapter = adapterCause
        adapterCause.setOnItemChildClickListener { _, _, position ->
            adapterCause.setDefItem(position)
            // As with the source list, the id is what tv_commit checks; the name is sent alongside
            // it.
            map["worngReasonId"] = "${adapterCause.getItem(position)?.id}"
            map["worngReason"] = "${adapterCause.getItem(position)?.name}"
        }

    }

    /**
     * 获取 年级/来源/原因
     */
    private fun requestFilterOptions() {
        // Fetches the option groups for the current user and grade and routes each group to an
        // adapter by its name. Groups with other names are skipped, and a null filterOptions
        // returns early so the lists keep their old data.
        MainVM.getReasonOrSourceList(SPUtils.getInstance(this).getUserId(), gradeId, object : DesCallBack<MoreOptionsBean> {
            override fun success(any: MoreOptionsBean) {
                any.apply {
                    if(filterOptions == null){
                        return
                    }
                    filterOptions.forEach { bean ->
                        when(bean.name){
                            "错误来源"->{
                                adapterForm.setNewData(bean.options)
                            }
                            "错误原因"->{
                                adapterCause.setNewData(bean.options)
                            }
                            "年级"->{
                                adapterGrade.setNewData(bean.options)
                            }
                        }
                    }
                }
            }

            // Failure only shows a toast with the message; the lists keep what they already held.
            override fun failed(e: Throwable) {
                ToastUtils.showShort(e.message)
            }

        })
    }

    /**
     * Routes every view registered in onCreate. The three image clicks open SeeBigImageActivity
     * with the matching uri string; the two photo buttons start TakePhotoActivity, with formType 2
     * and request 101 for a question retake, or formType 3 and request 102 for an answer photo.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.back -> showDialog()
            R.id.image_head -> {
                val intent = Intent(this, SeeBigImageActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", imageHead)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.image_body -> {
                val intent = Intent(this, SeeBigImageActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", imageBody)
                intent.putExtras(bundle)
                startActivity(intent)
            }
            R.id.image_photo -> {
                val intent = Intent(this, SeeBigImageActivity::class.java)
                val bundle = Bundle()
                bundle.putString("url", imageHead)
                intent.putExtras(bundle)
                startActivity(intent)
            }

            // Tapping the question photo and tapping rb_search switch between the photo and the
            // search result's question web view.
            R.id.image_steam_photo -> {
                findViewById<ImageView>(R.id.image_steam_photo).visibility = View.VISIBLE
                findViewById<ProgressWebView>(R.id.upload_content_topic_web).visibility = View.GONE
            }

            R.id.rb_search -> {
                findViewById<ImageView>(R.id.image_steam_photo).visibility = View.GONE
                findViewById<ProgressWebView>(R.id.upload_content_topic_web).visibility = View.VISIBLE
                // A search runs only while ques is empty, so repeated taps reuse the shown result.
                // A search that found nothing leaves ques empty, and the next tap tries again.
                if (ques == "") {
                    val oldFile = UriUtils.uri2File(uri)
                    compressAndSearch(oldFile)
                }

            }

            // Restores the add-answer placeholder and blanks the parse web view, whether it held a
            // search answer or an answer photo was shown.
            R.id.iv_delete -> {    //删除图片

                findViewById<FrameLayout>(R.id.fl_add_answer).visibility = View.VISIBLE
                findViewById<ProgressWebView>(R.id.upload_content_parse_web).visibility = View.GONE
                findViewById<ProgressWebView>(R.id.upload_content_parse_web).loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
                findViewById<ImageView>(R.id.image_answer_photo).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
                // The deleted answer photo is not sent with the question.
                map.remove("answerUrl")
            }

            R.id.image_answer_photo -> {
                val intent = Intent(this, TakePhotoActivity::class.java)
                intent.putExtra("formType", 3)
                startActivityForResult(intent, 102)
            }
            R.id.re_upload -> {
                val intent = Intent(this, TakePhotoActivity::class.java)
                intent.putExtra("formType", 2)
                startActivityForResult(intent, 101)
            }
            R.id.text_check_grade ->{
                checkGrade()
            }

            // Checks run in a fixed order (question image, reason, source, first option list) and
            // stop at the first missing key with a toast. contentUrl exists only after the Qiniu
            // upload of the question photo has returned a key, so committing too soon is refused.
            R.id.tv_commit -> {

                if (!map.containsKey("contentUrl")) {
                    Toast.makeText(this, "请上传错题图片", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!map.containsKey("worngReasonId")) {
                    Toast.makeText(this, "请选择错题原因", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!map.containsKey("worngSourceId")) {
                    Toast.makeText(this, "请选择错题来源", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!map.containsKey("xueke")) {
                    Toast.makeText(this, "请选择错题学科", Toast.LENGTH_SHORT).show()
                    return
                }

                // "1" is sent as the answerUrl when no answer photo was uploaded or the last one
                // was deleted.
                if (!map.containsKey("answerUrl")) {
                    map.put("answerUrl", "1")
                }

                // These three fields are the same constant values on every submit.
                map["contentNum"] = "0"
                map["categoryId"] = "0"
                map["daanNum"] = "0"
                requestUpload()
            }
        }
    }

    /**
     * 错题上传
     */
    private fun requestUpload() {
        // Sends map with the saved SDK token and channel while a loading dialog is shown; the
        // dialog is dismissed in both callbacks.
        val dialog = LoadingDialog(this)
        dialog.show()
        MainVM.uploadWrongTopic(
                SPUtils.getInstance(this).getString("cuoti_sdk_token"),
                SPUtils.getInstance(this).getString("cuoti_sdk_channel"),
                map, object : DesCallBack<Any> {
            override fun success(any: Any) {
                dialog.dismiss()
                val intent = Intent(this@CuotibenUploadWrongActivity, UploadSuccessActivity::class.java)
                // The map is cleared only on success; a failed upload keeps all choices so the
                // user can press commit again.
                map.clear()
                startActivity(intent)
                // A sticky event stays posted for subscribers that register after this activity
                // has finished.
                EventBus.getDefault().postSticky("upload_success")
                finish()
            }

            // Only ApiException failures show their message; other errors just close the dialog.
            // Code 500 also opens the VIP popup.
            override fun failed(e: Throwable) {
                dialog.dismiss()
                if (e is ApiException) {
                    ToastUtils.showShort(e.msg)
                    if(e.code == 500){
                        addShoppingCart()
                    }
                }

            }

        })
    }

    /**
     * Shows the VIP popup; its button opens MainActivity with a "url" extra in the bundle.
     */
    fun addShoppingCart(){

        OpenVipPopup(this).setBtnClick {
            val intent = Intent(this, MainActivity::class.java)
            val bundle = Bundle()
            bundle.putString("url", "https://www.vendor.example/cuotibenvip")
            intent.putExtras(bundle)
            startActivity(intent)
        }
                .showPopupWindow()
    }

    /**
     * 图片压缩
     */
    private fun compressAndSearch(oldFile: File) {

        // Overwrites the question photo's file with a copy compressed toward 180000 bytes, then
        // searches with it. Any exception (decoding, compressing or writing) falls back to
        // searching with the original file.
        Log.e("luban", "鲁班压缩！当前文件大小：" + FileUtils.getSize(oldFile))
        val bitmap: Bitmap = ImageUtils.getBitmap(oldFile)
        try {
            val bs = ImageUtils.compressByQuality(bitmap, 180000L)
            //获取uri对应的文件之后，用文件流把压缩后的byte[]数据写进去即可更新文件
            val file = UriUtils.uri2File(uri)
            // Because the bytes are written back to the file behind uri, later reads of that photo
            // get the compressed version.
            FileIOUtils.writeFileFromBytesByStream(file, bs)
            Log.e("luban", "鲁班压缩成功！当前文件大小：" + FileUtils.getSize(file))
            getImgSearchQues(file)
        } catch (e: Exception) {
            getImgSearchQues(oldFile)
        }

    }

    /**
     * 图片检索题目
     */
    private fun getImgSearchQues(file: File) {

        // Runs the image search with the user id, the chosen first-list id and gradeId. A
        // non-empty ques fills the topic and parse web views and stores the search id; a null
        // htmlList or empty ques removes any earlier id and shows a toast.
        val dialog = LoadingDialog(this)
        dialog.show()
        MainVM.getImgSearchQues(
                SPUtils.getInstance(this).getString("cuoti_user_id"),
                file, subjectId.toFloat().toInt(), gradeId, object : DesCallBack<SearchQuesBean> {
            override fun success(any: SearchQuesBean) {

                if (any.htmlList != null) {
                    if (any.htmlList.ques == "") {
                        setCuotiId("")
                        Toast.makeText(this@CuotibenUploadWrongActivity, "暂无相似题目哦,换张图片再试试吧", Toast.LENGTH_SHORT).show()
                    } else {
                        // A found answer takes the answer slot: the placeholder and answer photo
                        // are hidden and the delete button clears the result.
                        findViewById<FrameLayout>(R.id.fl_add_answer).visibility = View.GONE
                        findViewById<ProgressWebView>(R.id.upload_content_parse_web).visibility = View.VISIBLE

                        findViewById<ImageView>(R.id.image_answer_photo).visibility = View.GONE
                        findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE

                        ques = any.htmlList.ques
                        findViewById<ProgressWebView>(R.id.upload_content_topic_web).loadDataWithBaseURL(null, any.htmlList.ques, "text/html", "UTF-8", null)
                        // The parse view shows the explanation followed by the answer, joined into
                        // one HTML string.
                        findViewById<ProgressWebView>(R.id.upload_content_parse_web).loadDataWithBaseURL(null, any.htmlList.jiexi + any.htmlList.answer, "text/html", "UTF-8", null);
                        // If the nested id is null, setCuotiId gets null and map keeps whatever
                        // search id it held before.
                        setCuotiId(any.result?.search_result?.image_search_id?.toString())
                    }
                } else {
                    setCuotiId("")
                    Toast.makeText(this@CuotibenUploadWrongActivity, "暂无相似题目哦,换张图片再试试吧", Toast.LENGTH_SHORT).show()
                }

                dialog.dismiss()
            }

            // The loading dialog is closed on both paths, so the screen is not left blocked.
            override fun failed(e: Throwable) {
                Toast.makeText(this@CuotibenUploadWrongActivity, e.message, Toast.LENGTH_SHORT).show()
                dialog.dismiss()
            }

        })
    }

    /**
     * 获取七牛云上传凭证
     */
    private fun getQiNiuToken(file: File, type: Int) {
        // Each upload fetches a fresh token first. A null uptoken or a failed request stops the
        // flow with no toast, so the map never gets the key for that photo.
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

    /**
     * 七牛云上传
     */
    private fun qiniuUpload(file: File, type: Int) {

        // Chunks are 256 × 1024 = 262144 bytes and chunked upload starts above 524288 bytes;
        // timeouts are 10 s to connect and 60 s for the response, in a fixed zone.
        val config = Configuration.Builder()
                .chunkSize(256 * 1024)  //分片上传时，每片的大小
                .putThreshhold(512 * 1024)  // 启用分片上传阀值
                .connectTimeout(10) // 链接超时
                .responseTimeout(60) // 服务器响应超时
                .zone(FixedZone.zone0)
                .build()

        LogUtilH.i("-------------开始压缩------------")
        // Luban compresses the file first and only the compressed copy is uploaded; if compression
        // fails, onError logs and no upload happens.
        Luban.with(this)
                .load(file)
                .setCompressListener(object : OnCompressListener {
                    override fun onStart() {

                    }

                    override fun onSuccess(compressedFile: File) {
                        LogUtilH.i("-------------压缩成功------------")
                        // 创建上传对象
                        val uploadManager = UploadManager(config)

                        // The storage key is built by CuotiUiUtils.getUploadUrl from the saved
                        // user id. The completion handler keeps the key the server returns, not
                        // the key that was sent.
                        uploadManager.put(compressedFile, CuotiUiUtils.getUploadUrl(SPUtils.getInstance(this@CuotibenUploadWrongActivity).getString("cuoti_user_id"), this@CuotibenUploadWrongActivity), token,
                                { key, info, response ->
                                    LogUtilH.i("-------------上传返回结果------------")
                                    LogUtilH.i("-------------" + GsonUtils.toJson(info) + "------------")
                                    try {
                                        // The key is stored only when the upload succeeded and the
                                        // JSON reply has a "key" field; any other result leaves
                                        // map unchanged.
                                        if (info.isOK && response != null && response.has("key")) {
                                            // type 1 is used for question photos (contentUrl) and
                                            // type 2 for answer photos (answerUrl); other values
                                            // store nothing.
                                            if (type == 1) {
                                                val url = response.getString("key")
                                                map["contentUrl"] = url
                                            }

                                            if (type == 2) {
                                                val url = response.getString("key")
                                                map["answerUrl"] = url
                                            }
                                        }
                                    } catch (e: JSONException) {
                                        Log.d("JSONException", "解析压缩json异常")
                                    }
                                }, null)
                    }

                    override fun onError(e: Throwable) {
                        LogUtilH.i("-------------压缩异常------------")
                    }
                }).launch()
    }

    /**
     * 选择年级
     */
    private fun checkGrade(){

                // The popup is given gradeId minus one, so grade 3 is passed as 2. Picking a grade
                // updates the field, map and label, then reloads the options for it.
                CheckGradePopup(this, gradeId - 1)
                        .setOnClickChangeListener { gradeId ,gradeName->
                            this.gradeId = gradeId
                            // map gets a gradeId only through this popup; a submit without a grade
                            // change sends none.
                            map["gradeId"] = gradeId.toString()
                            findViewById<TextView>(R.id.text_check_grade).text = gradeName
                            requestFilterOptions()
                        }
                        .setPopupGravity(Gravity.BOTTOM)
                        .showPopupWindow()

    }

    /**
     * Handles the custom result codes 4002 (retaken question photo, request 101) and 4003 (answer
     * photo, request 102). It also handles RESULT_OK for requests 2 and 1, which forwards the
     * "selectItems" extra to TakePhotoActivity as "mediaFiles", so those results come back through
     * the 102 and 101 branches.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        LogUtilH.i("onActivityResult")
        //拍照返回
        if (resultCode == 4002 && requestCode == 101 && data != null) {
            // The new photo replaces uri and imageHead, is shown in both image views and is
            // uploaded as the question image, replacing contentUrl once that upload returns.
            uri = data.data
            imageHead = data.data.toString()
            findViewById<RadioButton>(R.id.rb_image).isChecked = true
            Glide.with(this).load(data.data).into(findViewById<ImageView>(R.id.image_photo))
            Glide.with(this).load(data.data).into(findViewById<ImageView>(R.id.image_steam_photo))
            val file = UriUtils.uri2File(uri)
            getQiNiuToken(file , 1)

            // Clearing ques lets the next search tap run the image search for the new photo; the
            // old photo's search id goes with it.
            ques = ""
            setCuotiId("")
            findViewById<ProgressWebView>(R.id.upload_content_topic_web).loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
            findViewById<ProgressWebView>(R.id.upload_content_topic_web).visibility = View.GONE
            findViewById<ProgressWebView>(R.id.upload_content_parse_web).loadDataWithBaseURL(null, "", "text/html", "UTF-8", null)
            findViewById<ProgressWebView>(R.id.upload_content_parse_web).visibility = View.GONE
            findViewById<FrameLayout>(R.id.fl_add_answer).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.image_answer_photo).visibility = View.GONE
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        }

        // The answer photo is shown in place of any search answer; its file is taken from the
        // "path" extra rather than from the data uri.
        if (resultCode == 4003 && requestCode == 102 && data != null) {
            imageBody = data.data.toString()
            Glide.with(this).load(data.data).into(findViewById<ImageView>(R.id.image_answer_photo))
            findViewById<FrameLayout>(R.id.fl_add_answer).visibility = View.GONE
            findViewById<ProgressWebView>(R.id.upload_content_parse_web).visibility = View.GONE
            findViewById<ImageView>(R.id.image_answer_photo).visibility = View.VISIBLE
            findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE

            //答案图片 七牛上传
            val filePath = data.getStringExtra("path")
            // Type 2 writes the returned key to map["answerUrl"]; until then commit falls back to
            // "1".
            getQiNiuToken(File(filePath!!), 2)
        }

        //相册返回
        // 从相册返回 结果码 -1
        if (resultCode == Activity.RESULT_OK) {
            LogUtilH.i("resultCode == Activity.RESULT_OK")

            // Request 2 goes back in as an answer selection (formType 3, request 102) and request
            // 1 as a question selection (formType 2, request 101).
            if (requestCode == 2) {
                val intent = Intent(this, TakePhotoActivity::class.java)
                intent.putExtra("formType", 3)
                intent.putExtra("mediaFiles", data?.getSerializableExtra("selectItems") as Serializable)
                startActivityForResult(intent, 102)
            }

            if (requestCode == 1) {
                val intent = Intent(this, TakePhotoActivity::class.java)
                intent.putExtra("formType", 2)
                intent.putExtra("mediaFiles", data?.getSerializableExtra("selectItems") as Serializable)
                startActivityForResult(intent, 101)
            }
        }
    }

    /**
     * Keeps map["image_search_id"] in step with the last search: a non-empty id is stored, ""
     * removes it, and null changes nothing.
     */
    fun setCuotiId(id: String?) {
        id?.apply {
            if (this != "") {
                map["image_search_id"] = "$id"
            } else {
                if (map.containsKey("image_search_id")) {
                    map.remove("image_search_id")
                }
            }
        }
    }

    /**
     * Back goes through the same confirmation dialog as the back button, so the activity is never
     * closed without the user agreeing.
     */
    override fun onBackPressed() {
        showDialog()
    }

    private fun showDialog() {
        CommonDialog(this).apply {
            setMessage("您确定要退出 错题本上传 吗？")
                    .setTitle("温馨提示")
                    .setSingle(false).setOnClickBottomListener(object : CommonDialog.OnClickBottomListener {
                        // Confirming finishes the activity without sending anything; cancelling
                        // only closes the dialog.
                        override fun onPositiveClick() {
                            finish()
                            dismiss()
                        }

                        override fun onNegativeClick() {
                            dismiss()
                        }
                    }).show()
        }

    }

}
