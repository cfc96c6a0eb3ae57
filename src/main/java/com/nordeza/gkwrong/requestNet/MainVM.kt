/*
 * Wraps each server call the app makes in a short method. Each one takes the request from the
 * shared ApiClient instance and composes an RxStreamHelper transformer. That transformer runs the
 * request on an IO thread and delivers the result on the Android main thread. The method then
 * subscribes a Destiny built from the caller's DesCallBack. Methods composed with io_Main pass the
 * callback only the data field of a BaseJson whose status was checked, while those composed with
 * io_MainV2 pass the whole response body with no status check. No state is kept between calls, so
 * the methods may be called in any order.
 */
package com.nordeza.gkwrong.requestNet

import com.nordeza.gkwrong.pojo.BaseJson
import com.nordeza.gkwrong.pojo.BaseKouyuJson
import com.nordeza.gkwrong.pojo.CardManagerBean
import com.nordeza.gkwrong.pojo.CourseDetailsBean
import com.nordeza.gkwrong.pojo.CourseVideoBean
import com.nordeza.gkwrong.pojo.KouyuMainBean
import com.nordeza.gkwrong.pojo.KouyuMainRequestBean
import com.nordeza.gkwrong.pojo.SendSmsCodeBean
import com.nordeza.gkwrong.utils.Api
import com.nordeza.gkwrong.utils.StringUtils

object MainVM {

    //销毁用户
    fun destroyUser(mobile: String, code: String, callback: DesCallBack<Any>) {
        // The callback gets a success only for status 200 or 401; every other status reaches it as
        // an ApiException.
        ApiClient.getInstance().apiService.destroyUser(mobile, code)
            .compose(RxStreamHelper().io_Main<Any>())
            .subscribe(Destiny<Any>(callback))
    }

    /*发送短信验证码*/
    fun sendRegCode(
        mobile: String,
        vimageCode: String,
        callback: DesCallBack<SendSmsCodeBean>
    ) {
        // A non-empty vimageCode is sent as a fourth argument; an empty one selects the
        // three-argument request instead.
        if (StringUtils.isNotEmpty(vimageCode)) {
            ApiClient.getInstance().apiService
                .smsSendVCodeToMobile(Api.SMSCODE, mobile, "op_app_repeal", vimageCode)
                .compose<SendSmsCodeBean>(RxStreamHelper().io_MainV2<SendSmsCodeBean>())
                .subscribe(Destiny<SendSmsCodeBean>(callback))
        } else {
            ApiClient.getInstance().apiService.smsSendVCodeToMobile(Api.SMSCODE, mobile, "op_app_repeal")
                .compose<SendSmsCodeBean>(RxStreamHelper().io_MainV2<SendSmsCodeBean>())
                .subscribe(Destiny<SendSmsCodeBean>(callback))
        }
    }

    /**
     * Unlike the overload above, this one uses io_Main, so the callback receives the data field
     * rather than the raw body.
     */
    fun sendRegCode(
        mobile: String,
        callback: DesCallBack<SendSmsCodeBean>
    ) {
        ApiClient.getInstance().apiService.smsSendVCodeToMobile(mobile, "1")
            .compose(RxStreamHelper().io_Main<SendSmsCodeBean>())
            .subscribe(Destiny<SendSmsCodeBean>(callback))
    }

    //找回密码
    fun passportFindPwd(map: Map<String, String>, callback: DesCallBack<BaseJson<Any>>) {
        // io_MainV2 hands the whole BaseJson on, so the callback has to check its status itself.
        ApiClient.getInstance().apiService.passportFindPwd(map)
            .compose(RxStreamHelper().io_MainV2<BaseJson<Any>>())
            .subscribe(Destiny<BaseJson<Any>>(callback))
    }

    //卡项列表
    fun getCardManagerList(token: String, userId: String, callback: DesCallBack<CardManagerBean>) {
        ApiClient.getInstance().apiService.getCardManagerList(token, userId)
            .compose(RxStreamHelper().io_Main<CardManagerBean>())
            .subscribe(Destiny<CardManagerBean>(callback))
    }

    //获取七牛token
    fun getQiNiuToken(callback: DesCallBack<Map<String, String>>) {
        ApiClient.getInstance().apiService.qiNiuToken
            .compose<Map<String, String>>(RxStreamHelper().io_Main<Map<String, String>>())
            .subscribe(Destiny<Map<String, String>>(callback))
    }

    //意见反馈
    fun adviceIndex(
        content: String, images: List<String>, userId: String, token: String
        , callback: DesCallBack<Any>
    ) {
        ApiClient.getInstance().apiService
            .adviceIndex(content, images, userId, token)
            .compose(RxStreamHelper().io_Main())
            .subscribe(Destiny(callback))
    }

    fun getKouyuMainData(
        token: String, bean: KouyuMainRequestBean,
        callback: DesCallBack<BaseKouyuJson<KouyuMainBean>>
    ) {
        // Uses kouyuApiService rather than apiService, and io_MainV2 leaves the BaseKouyuJson
        // wrapper intact for the callback.
        ApiClient.getInstance().kouyuApiService.getKouyuMainData(token, bean)
            .compose(RxStreamHelper().io_MainV2())
            .subscribe(Destiny<BaseKouyuJson<KouyuMainBean>>(callback))
    }
    fun requestVideoDetail(courseId: String, callback: DesCallBack<CourseDetailsBean>) {
        ApiClient.getInstance().apiService.requestVideoDetail(courseId)
            .compose(RxStreamHelper().io_Main<CourseDetailsBean>())
            .subscribe(Destiny<CourseDetailsBean>(callback))
    }

    fun requestVideoUrl(courseId: String, sectionId: String, callback: DesCallBack<CourseVideoBean>) {
        ApiClient.getInstance().apiService.requestVideoUrl(courseId, sectionId)
            .compose(RxStreamHelper().io_Main<CourseVideoBean>())
            .subscribe(Destiny<CourseVideoBean>(callback))
    }
    /**
     * The callback receives the data string taken out of the BaseJson wrapper.
     */
    fun requestIsVip(productCode:String,callback: DesCallBack<String>) {
        ApiClient.getInstance().apiService.requestIsVip(productCode)
            .compose(RxStreamHelper().io_Main<String>())
            .subscribe(Destiny<String>(callback))
    }
}
