/*
 * Wraps each network request the screens need as one fire-and-forget call. Every function gets a
 * service from ApiClient.instance, composes an RxStreamHelper transformer, and subscribes with a
 * Destiny wrapping the caller's DesCallBack. Results reach the caller only through that callback,
 * and the object keeps no state between calls. Five services are used: the API, image, cuoti,
 * cuoti H5 and token services. The image search uses io_search_Main and the two calls that build a
 * Constants.API_WORK url use io_MainV2; every other call uses io_Main.
 */
package com.nordeza.gkwrong.cuotibensdk.vm

import com.nordeza.gkwrong.Constants
import com.nordeza.gkwrong.cuotibensdk.model.GradeBean
import com.nordeza.gkwrong.cuotibensdk.model.InfoBean
import com.nordeza.gkwrong.cuotibensdk.model.MoreOptionsBean
import com.nordeza.gkwrong.cuotibensdk.model.QiniuTokenBean
import com.nordeza.gkwrong.cuotibensdk.model.SearchQuesBean
import com.nordeza.gkwrong.cuotibensdk.model.StudyBean
import com.nordeza.gkwrong.cuotibensdk.model.SubjectAllBean
import com.nordeza.gkwrong.cuotibensdk.model.SubjectCount
import com.nordeza.gkwrong.cuotibensdk.model.TokenBean
import com.nordeza.gkwrong.cuotibensdk.netRequest.IOTransFormHelper.RxStreamHelper
import com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack.DesCallBack
import com.nordeza.gkwrong.cuotibensdk.netRequest.api.ApiClient
import com.nordeza.gkwrong.requestNet.Destiny
import com.nordeza.gkwrong.pojo.BindingErrBean
import com.nordeza.gkwrong.pojo.UserDataBean
import com.nordeza.gkwrong.record.VoiceToken

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

object MainVM {
    /**
     * All six strings go to the API service unchanged and in this order; nothing here checks or
     * builds the sign.
     */
    fun loginSdk(
        partner_id: String,
        mark_id: String,
        h5module: String,
        timestamp: String,
        extra: String,
        sign: String,
        callback: DesCallBack<TokenBean>
    ) {
        ApiClient.instance.getApiService().loginSdk(
            partner_id,
            mark_id,
            h5module,
            timestamp,
            extra,
            sign
        )
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getCountByGradeGroup(callback: DesCallBack<GradeBean>) {
        ApiClient.instance.getApiService().getCountByGradeGroup()
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getImgSearchQues(
        uid: String,
        file: File,
        subjectId: Int,
        gradeId: Int,
        callback: DesCallBack<SearchQuesBean>
    ) {
        // The image search is sent as a multipart form. Only the list of its built parts reaches
        // the image service.
        val imgBody = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The file is always labelled image/jpeg, whatever its name says. Its bytes are read when
        // the request body is written, so the file must still exist then.
        val requestBody: RequestBody = RequestBody.create("image/jpeg".toMediaTypeOrNull(), file)
        imgBody.addFormDataPart("user_id", uid)
        imgBody.addFormDataPart("pic", file.name, requestBody)
        imgBody.addFormDataPart("opacity", "cuotiben")
        // A subjectId of 0 leaves the field out, but gradeId is always sent. For example,
        // subjectId 0 and gradeId 7 send user_id, pic, opacity and gradeId=7.
        if (subjectId != 0) {
            imgBody.addFormDataPart("subjectId", "" + subjectId)
        }
        imgBody.addFormDataPart("gradeId","" + gradeId)
        val parts: List<MultipartBody.Part> = imgBody.build().parts
        ApiClient.instance.getImgApiService().imgSearchQues(parts)
            .compose(RxStreamHelper().io_search_Main())
            .subscribe(Destiny(callback))
    }

    fun getGradesWithSubjects(callback: DesCallBack<SubjectAllBean>) {
        ApiClient.instance.getApiService().getGradesWithSubjects()
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getSubjectsCount(
        sdktoken: String,
        cuoti_sdk_channel: String,
        callback: DesCallBack<SubjectCount>
    ) {
        // Only the token and channel are sent; the cuoti service takes no other filter here.
        ApiClient.instance.getCuotiService().getSubjectsCount(sdktoken, cuoti_sdk_channel)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getSubjectsCount(
        sdktoken: String,
        cuoti_sdk_channel: String,
        gradeId: Int,
        startTime: String,
        endTime: String,
        callback: DesCallBack<SubjectCount>
    ) {
        ApiClient.instance.getCuotiService().getSubjectsCount(sdktoken, cuoti_sdk_channel)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getReasonOrSourceList(
        userId: String,
        gradeId : Int,
        callback: DesCallBack<MoreOptionsBean>
    ) {
        ApiClient.instance.getCuotiH5Service().getReasonOrSourceList(userId, gradeId)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Sends to the cuoti H5 service as one map with the keys token, userId and gradeId.
     */
    fun updateUser(
        token: String,
        userId: String,
        grade: Int,
        callback: DesCallBack<Any>
    ) {
        val maps = HashMap<String, String>()
        maps["token"] = token
        maps["userId"] = userId
        // The grade becomes a decimal string, so 9 is sent as "9".
        maps["gradeId"] = "" + grade
        ApiClient.instance.getCuotiH5Service().updateUser(maps)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Sends the same three values as the map-based updateUser above. Here they go as separate
     * arguments to the API service, and the grade stays an Int.
     */
    fun updateApi3User(
        token: String,
        userId: String,
        grade: Int,
        callback: DesCallBack<Any>
    ) {
        ApiClient.instance.getApiService().updateUser(token, userId, grade)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Takes no parameters and reports a QiniuTokenBean. In contrast, getTikuQiNiuToken and
     * getVoiceToken report a VoiceToken.
     */
    fun getQiNiuToken(callback: DesCallBack<QiniuTokenBean>) {
        ApiClient.instance.getTokenService().getQiNiuToken()
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getTikuQiNiuToken(callback: DesCallBack<VoiceToken>) {
        // The path is appended directly to Constants.API_WORK, so the final url depends on how
        // that base ends.
        val url = Constants.API_WORK + "interfaces/getQiniuToken"
        val map: HashMap<String, String> = HashMap()
        // The bucket is fixed to Constants.TIKUUPLOADBUCKET. getVoiceToken does the same request
        // with a caller-chosen bucket.
        map["bucket"] = Constants.TIKUUPLOADBUCKET
        ApiClient.instance.getTokenService().getTikuQiNiuToken(url, map)
            .compose(RxStreamHelper().io_MainV2())
            .subscribe(Destiny(callback))
    }

    fun uploadWrongTopic(
        sdktoken: String,
        cuoti_sdk_channel: String,
        map : MutableMap<String,String>,
        callback: DesCallBack<Any>
    ) {
        // The caller's map is passed as it is; no keys are added or checked here.
        ApiClient.instance.getCuotiService().uploadWrongTopic(sdktoken, cuoti_sdk_channel, map)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * requestUserInfo makes this same userBaseDetail request. Only its parameter order differs,
     * with the token first.
     */
    fun userBaseDetail(userId: String, token: String, callback: DesCallBack<UserDataBean>) {
        ApiClient.instance.getApiService().userBaseDetail(userId, token)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getUserInfo(sdktoken: String, cuoti_sdk_channel: String, callback: DesCallBack<InfoBean>) {
        ApiClient.instance.getCuotiService().getUserInfo(sdktoken, cuoti_sdk_channel)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getStudyData(sdktoken: String, callback: DesCallBack<StudyBean>) {
        ApiClient.instance.getCuotiService().getStudyData(sdktoken)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * The callback is typed Any, so the caller must interpret the result.
     */
    fun checkLoginStatus(userId: String, token: String, callback: DesCallBack<Any>) {
        ApiClient.instance.getApiService().checkLoginStatus(userId, token)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Only the product code is sent; no user or token is passed from here.
     */
    fun requestIsVip(productCode: String, callback: DesCallBack<Any>) {
        ApiClient.instance.getApiService().requestIsVip(productCode)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun requestUserInfo(
        token: String,
        userId: String,
        callback: DesCallBack<UserDataBean>
    ) {
        // The arguments are swapped back into the userId, token order that userBaseDetail uses.
        ApiClient.instance.getApiService().userBaseDetail(userId, token)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    /**
     * Kotlin picks this overload over the H5 updateUser when a map is passed and a BindingErrBean
     * callback is given. The fields go to the API service instead.
     */
    fun updateUser(
        token: String,
        userId: String,
        map: Map<String, String>,
        callback: DesCallBack<BindingErrBean>
    ) {
        ApiClient.instance.getApiService().updateUser(token, userId, map)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getVoiceToken(bucket: String, work_cookie: String, callback: DesCallBack<VoiceToken>) {
        val url = Constants.API_WORK + "interfaces/getQiniuToken"
        // Builds the same url as getTikuQiNiuToken but calls the API service with a caller-given
        // bucket and cookie. It shares the io_MainV2 transformer.
        ApiClient.instance.getApiService().getVoiceToken(url, bucket, work_cookie)
            .compose(RxStreamHelper().io_MainV2())
            .subscribe(Destiny(callback))
    }

}
