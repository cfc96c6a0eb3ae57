/*
 * Builds an OkHttpClient with 60-second connect, read and write timeouts and connection retry. It
 * then adds a body-level logging interceptor and an interceptor that stamps every request with
 * common headers. The okhttpClient getter assembles a new client on every access.
 */
package com.nordeza.gkwrong.requestNet

import com.nordeza.gkwrong.WEApplication
import com.nordeza.gkwrong.cuotibensdk.utils.SPUtils
import com.nordeza.gkwrong.utils.LogUtil
import com.nordeza.gkwrong.utils.UiUtils

import android.content.Context

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Response
import okhttp3.logging.HttpLoggingInterceptor

class InternalOkHttpClient {

    companion object {
        val okhttpClient: OkHttpClient
            get() {
                var client = OkHttpClient
                    .Builder()
                    .retryOnConnectionFailure(true)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .readTimeout(60, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS)
                    .build()
                val loggingInterceptor = HttpLoggingInterceptor { message -> logHttpInfo(message) }
                    .setLevel(HttpLoggingInterceptor.Level.BODY)
                // newBuilder keeps the first client's timeouts and retry flag.
                client = client.newBuilder()
                    .addInterceptor(loggingInterceptor)
                    .addInterceptor(object : Interceptor {
                        @Throws(IOException::class)
                        override fun intercept(chain: Interceptor.Chain): Response {
                            val newBuilder = chain.request().newBuilder()
                            // The package name goes in app-version; auth_token is sent twice, as
                            // token and as Authorization, and SPUtils values are read again for
                            // every request.
                            val packageName = UiUtils.packageName(WEApplication.getContext())
                            //添加自己项目中的通用请求头信息
                            newBuilder.addHeader("app-version", packageName)
                                .addHeader("appid", "YOUR_APP_ID")
                                .addHeader("app-type", "1")
                                .addHeader("token", SPUtils.getInstance(WEApplication.getActivity() as Context).auth_token)
                                .addHeader("Authorization", SPUtils.getInstance(WEApplication.getActivity() as Context).auth_token)
                                .addHeader("user-id", SPUtils.getInstance(WEApplication.getActivity() as Context).userId)
                                .addHeader("app-channel", SPUtils.getChannel(WEApplication.getContext()))
                            // The logging interceptor was added first, so it logs the request
                            // before these headers are added.
                            return chain.proceed(newBuilder.build())
                        }
                    })
                    .build()
                return client
            }


        /**
         * 拦截器会记录所有日志
         */
        private fun logHttpInfo(message: String) {
            // If info logging throws, the stack trace is printed and the message is logged again
            // at error level.
            try {
                LogUtil.i("HTTP_INFO", message)
            } catch (e: Exception) {
                e.printStackTrace()
                LogUtil.e("HTTP_INFO", message)
            }

        }
    }

}
