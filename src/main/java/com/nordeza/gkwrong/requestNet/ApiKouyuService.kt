package com.nordeza.gkwrong.requestNet

import com.nordeza.gkwrong.pojo.BaseKouyuJson
import com.nordeza.gkwrong.pojo.KouyuMainBean
import com.nordeza.gkwrong.pojo.KouyuMainRequestBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The kouyu server (Api.APP_KOUYU): one GraphQL endpoint. The student's session travels as the
 * cookie that log-in stored under cookieStudent.
 */
interface ApiKouyuService {
    @POST("graphql")
    fun getKouyuMainData(
        @Header("Cookie") token: String,
        @Body bean: KouyuMainRequestBean
    ): Observable<BaseKouyuJson<KouyuMainBean>>
}
