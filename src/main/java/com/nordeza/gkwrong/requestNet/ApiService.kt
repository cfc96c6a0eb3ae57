/*
 * Declares Retrofit calls as suspended HTTP requests returning RxJava Observables. Paths are
 * relative to the base URL the Retrofit instance is built with, and @FormUrlEncoded methods send
 * their @Field values as a form body. Three smsSendVCodeToMobile overloads differ in parameter
 * count. The two with @Url post to whatever address the caller passes and return a bare
 * SendSmsCodeBean; the one with a fixed path returns it wrapped in BaseJson.
 */
package com.nordeza.gkwrong.requestNet

import com.nordeza.gkwrong.pojo.BaseJson
import com.nordeza.gkwrong.pojo.CardManagerBean
import com.nordeza.gkwrong.pojo.CourseDetailsBean
import com.nordeza.gkwrong.pojo.CourseVideoBean
import com.nordeza.gkwrong.pojo.SendSmsCodeBean

import io.reactivex.Observable

import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Url

/**
 * The calls MainVM makes on Api.APP_DOMAIN. Answers wrapped in BaseJson go through
 * RxStreamHelper.io_Main, bare answers through io_MainV2.
 */
interface ApiService {

    //销毁用户
    @FormUrlEncoded
    @POST("user/destroyUser")
    fun destroyUser(
        @Field("mobile") mobile: String,
        @Field("code") code: String
    ): Observable<BaseJson<Any>>

    //短信验证码（带图形验证码）
    @FormUrlEncoded
    @POST
    fun smsSendVCodeToMobile(
        @Url url: String,
        @Field("mobile") mobile: String,
        @Field("businessCode") businessCode: String,
        @Field("vimageCode") vimageCode: String
    ): Observable<SendSmsCodeBean>

    @FormUrlEncoded
    @POST
    fun smsSendVCodeToMobile(
        @Url url: String,
        @Field("mobile") mobile: String,
        @Field("businessCode") businessCode: String
    ): Observable<SendSmsCodeBean>

    @FormUrlEncoded
    @POST("sms/sendVCodeToMobile")
    fun smsSendVCodeToMobile(
        @Field("mobile") mobile: String,
        @Field("businessCode") businessCode: String
    ): Observable<BaseJson<SendSmsCodeBean>>

    //找回密码
    @FormUrlEncoded
    @POST("passport/findPwd")
    fun passportFindPwd(@FieldMap map: Map<String, String>): Observable<BaseJson<Any>>

    //卡项列表
    @FormUrlEncoded
    @POST("user/cardManagerList")
    fun getCardManagerList(
        @Field("token") token: String,
        @Field("userId") userId: String
    ): Observable<BaseJson<CardManagerBean>>

    //七牛token
    @get:GET("upload/token4app")
    val qiNiuToken: Observable<BaseJson<Map<String, String>>>

    //意见反馈
    @FormUrlEncoded
    @POST("advice/index")
    fun adviceIndex(
        @Field("content") content: String,
        @Field("images[]") images: List<String>,
        @Field("userId") userId: String,
        @Field("token") token: String
    ): Observable<BaseJson<Any>>

    /**
     * The course id goes as a string form field; the answer's CourseDetailsBean carries the
     * lessons and their sections.
     */
    @FormUrlEncoded
    @POST("course/detail")
    fun requestVideoDetail(@Field("courseId") courseId: String): Observable<BaseJson<CourseDetailsBean>>

    /**
     * Both ids are sent as string form fields, with sectionId taken from a section of the course
     * detail.
     */
    @FormUrlEncoded
    @POST("course/videoUrl")
    fun requestVideoUrl(
        @Field("courseId") courseId: String,
        @Field("sectionId") sectionId: String
    ): Observable<BaseJson<CourseVideoBean>>

    /**
     * The wrapped data is a plain String, so callers interpret its value themselves.
     */
    @FormUrlEncoded
    @POST("user/getUserInfoToExtralProductModel")
    fun requestIsVip(@Field("productCode") productCode: String): Observable<BaseJson<String>>
}
