/*
 * Holds one lazily created ApiClient that builds two Retrofit instances, one for Api.APP_DOMAIN
 * over InternalOkHttpClient and one for Api.APP_KOUYU over InternalV2OkHttpClient, both with Gson
 * conversion and RxJava2 call adapters. Callers reach the endpoint interfaces through the
 * apiService and kouyuApiService properties.
 */
package com.nordeza.gkwrong.requestNet

import com.nordeza.gkwrong.utils.Api
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {

    companion object {
        /**
         * SYNCHRONIZED mode makes concurrent first calls to getInstance share one instance.
         */
        private val holder: ApiClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) { ApiClient() }
        fun getInstance() = holder
    }

    private var apiKouyuServiceCache: ApiKouyuService? = null
    private var apiServiceCache: ApiService? = null
    private var retrofit: Retrofit? = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl(Api.APP_DOMAIN)
        .client(InternalOkHttpClient.okhttpClient)
        .build()
    private var retrofitKouyu: Retrofit? = Retrofit.Builder()
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .baseUrl(Api.APP_KOUYU)
        .client(InternalV2OkHttpClient.okhttpClient)
        .build()

    val apiService: ApiService
        get() {
            // Returns the cached proxy when one is set; while the cache is null, each read builds
            // a new ApiService proxy.
            if (apiServiceCache == null) return retrofit!!.create(ApiService::class.java)
            return apiServiceCache!!
        }

    val kouyuApiService: ApiKouyuService
        get() {
            if (apiKouyuServiceCache == null) return retrofitKouyu!!.create(ApiKouyuService::class.java)
            return apiKouyuServiceCache!!
        }

}
