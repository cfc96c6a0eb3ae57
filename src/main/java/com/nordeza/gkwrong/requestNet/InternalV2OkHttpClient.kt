package com.nordeza.gkwrong.requestNet

import com.nordeza.gkwrong.utils.LogUtil
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Client of the kouyu API. Unlike InternalOkHttpClient it adds no app headers: the kouyu calls
 * carry their session in the Cookie header themselves.
 */
class InternalV2OkHttpClient {

    companion object {
        val okhttpClient: OkHttpClient
            get() = OkHttpClient.Builder()
                .retryOnConnectionFailure(true)
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(HttpLoggingInterceptor { message -> LogUtil.i("HTTP_INFO", message) }
                    .setLevel(HttpLoggingInterceptor.Level.BODY))
                .build()
    }
}
