/*
 * Declares the HTTP endpoints as Retrofit methods. Relative paths resolve against the base URL of
 * the Retrofit that creates the proxy, and @Url arguments replace it. Most calls return
 * Observable<BaseModel<T>>, the shape RxStreamHelper.io_Main unwraps. imgSearchQues yields a bare
 * SearchQuesBean for io_search_Main, and the voice-token calls yield VoiceToken. Tokens travel
 * either as form fields or as sdktoken and g_channel headers, depending on the endpoint.
 */
package com.nordeza.gkwrong.cuotibensdk.netRequest.api

import com.nordeza.gkwrong.cuotibensdk.model.GradeBean
import com.nordeza.gkwrong.cuotibensdk.model.InfoBean
import com.nordeza.gkwrong.cuotibensdk.model.LabelBean
import com.nordeza.gkwrong.cuotibensdk.model.MoreOptionsBean
import com.nordeza.gkwrong.cuotibensdk.model.QiniuTokenBean
import com.nordeza.gkwrong.cuotibensdk.model.SearchQuesBean
import com.nordeza.gkwrong.cuotibensdk.model.StudyBean
import com.nordeza.gkwrong.cuotibensdk.model.SubjectAllBean
import com.nordeza.gkwrong.cuotibensdk.model.SubjectCount
import com.nordeza.gkwrong.cuotibensdk.model.TokenBean
import com.nordeza.gkwrong.cuotibensdk.netRequest.basemodel.BaseModel
import com.nordeza.gkwrong.pojo.BindingErrBean
import com.nordeza.gkwrong.pojo.UserDataBean
import com.nordeza.gkwrong.record.VoiceToken

import io.reactivex.Observable

import okhttp3.MultipartBody

import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Query
import retrofit2.http.Url

interface MainService {

    @FormUrlEncoded
    @POST("login/sdk")
    fun loginSdk(
        @Field("partner_id") partner_id: String,
        @Field("mark_id") mark_id: String,
        @Field("h5module") h5module: String,
        @Field("timestamp") timestamp: String,
        @Field("extra") extra: String,
        @Field("sign") sign: String
    ): Observable<BaseModel<TokenBean>>

    @FormUrlEncoded
    @POST("user/baseDetail")
    fun userBaseDetail(
        @Field("userId") userId: String,
        @Field("token") token: String
    ): Observable<BaseModel<UserDataBean>>

    @FormUrlEncoded
    @POST("user/getUserInfoToExtralProductModel")
    fun requestIsVip(
        @Field("productCode") productCode: String
    ): Observable<BaseModel<Any>>

    /**
     * updateUser has three overloads that Kotlin tells apart by their parameters. This GET puts
     * token, userId and grade in the query string, the next one posts a form, and the last one
     * posts a Gson-serialized JSON map.
     */
    @GET("user/updateUser")
    fun updateUser(
        @Query("token") token: String,
        @Query("userId") userId: String,
        @Query("grade") grade: Int
    ): Observable<BaseModel<Any>>

    /**
     * Each FieldMap entry becomes an extra form field beside token and userId; Retrofit rejects
     * null keys or values in the map.
     */
    @FormUrlEncoded
    @POST("user/updateUser_pro")
    fun updateUser(
        @Field("token") token: String,
        @Field("userId") userId: String,
        @FieldMap param: Map<String, String>
    ): Observable<BaseModel<BindingErrBean>>

    /**
     * These three POSTs carry no body or parameters; the request only names the path.
     */
    @POST("exercise/getUploadConditions")
    fun getUploadConditions(): Observable<BaseModel<LabelBean>>

    @POST("exercise/getGradesWithSubjects")
    fun getGradesWithSubjects(): Observable<BaseModel<SubjectAllBean>>

    @POST("exercise/getCountByGradeGroup")
    fun getCountByGradeGroup(): Observable<BaseModel<GradeBean>>

    @FormUrlEncoded
    @POST("server/exercise/getListFilterOptions")
    fun getReasonOrSourceList(
        @Field("userId") userId: String,
        @Field("gradeId") gradeId: Int
    ): Observable<BaseModel<MoreOptionsBean>>

    @GET("upload/token4app")
    fun getQiNiuToken(): Observable<BaseModel<QiniuTokenBean>>
    /**
     * Each part in the list is added to one multipart body in list order.
     */
    @Multipart
    @POST("searchQues/imgSearchQues")
    fun imgSearchQues(@Part parts: List<MultipartBody.Part>): Observable<SearchQuesBean>

    /**
     * Sends both values as HTTP headers on a GET with no other parameters.
     */
    @GET("getInfo")
    fun getUserInfo(
        @Header("sdktoken") sdktoken: String,
        @Header("g_channel") g_channel: String
    ): Observable<BaseModel<InfoBean>>

    @FormUrlEncoded
    @POST("user/checkLoginStatus")
    fun checkLoginStatus(
        @Field("userId") userId: String,
        @Field("token") token: String
    ): Observable<BaseModel<Any>>

    @GET("worngquestion_subjectsub/")
    fun getSubjectsCount(
        @Header("sdktoken") token: String,
        @Header("g_channel") channel: String
    ): Observable<BaseModel<SubjectCount>>

    /**
     * The request goes to the given url, and the converter serializes param as the body. Below,
     * getVoiceToken sends bucket and work_cookie as form fields to a caller-given url.
     */
    @POST
    fun getTikuQiNiuToken(@Url url:String,@Body param: Any): Observable<VoiceToken>
    //题库录音
    @FormUrlEncoded
    @POST
    fun getVoiceToken(@Url url:String,@Field("bucket") bucket: String,@Field("work_cookie") work_cookie: String ):Observable<VoiceToken>
    //题库上传
    @POST(" uploadWorng_sub/")
    fun uploadWrongTopic(@Header("sdktoken")sdktoken:String, @Header("g_channel")g_channel:String, @Body map: MutableMap<String, String>): Observable<BaseModel<Any>>
    //题库数据统计
    @POST("getStudyData")
    fun getStudyData(@Header("sdktoken")sdktoken:String):Observable<BaseModel<StudyBean>>

    //年级升级
    @POST("server/user/updateUserGrade")
    fun updateUser(
        @Body param: Map<String, String>
    ): Observable<BaseModel<Any>>
}
