/*
 * Holds one shared set of Retrofit instances and hands out MainService proxies from them. Each
 * instance is bound to a fixed base URL and uses the same InternalOkHttpClient. These fixed
 * instances use Gson for bodies and RxJava2 call adapters, so MainService methods can return
 * Observables of parsed models. A separate, replaceable Retrofit is built on demand by
 * buildRetrofit for any service interface and a caller-chosen URL. All access goes through the
 * lazily created instance.
 */
package com.nordeza.gkwrong.cuotibensdk.netRequest.api

import com.nordeza.gkwrong.requestNet.InternalOkHttpClient
import com.nordeza.gkwrong.utils.Api

import kotlin.LazyThreadSafetyMode
import kotlin.lazy

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class ApiClient {
    private var apiService: MainService? = null
    /**
     * Built once in init with Api.APP_DOMAIN as its base URL; the other instances below use the
     * URL constants of this class.
     */
    private var retrofit: Retrofit
    private var retrofitImg: Retrofit
    private var retrofitCuoti: Retrofit
    private var retrofitToken: Retrofit
    private var retrofitCuotiH5: Retrofit

    /**
     * Replaced on each buildRetrofit call. Because the instance is shared, a later call changes
     * what every following createService call uses.
     */
    private var customRetrofit : Retrofit? = null

    private val BASE_CUOTI_URL = "https://www.app.example/p-videowork/gkcuoti/"
    private val BASE_CUOTIH5_URL = "https://api.app.example/api-cuotiben/"
    private val BASE_URL = "https:///apiv3.app.example/"
    private val BASE_IMG_URL = "https://img.api.app.example/"
    private val BASE_TOKEN_URL = "https://www.app.example/"

    init {
        retrofit = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(Api.APP_DOMAIN)
            .client(InternalOkHttpClient.okhttpClient)
            .build()
        retrofitImg = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(BASE_IMG_URL)
            .client(InternalOkHttpClient.okhttpClient)
            .build()
        retrofitCuoti = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(BASE_CUOTI_URL)
            .client(InternalOkHttpClient.okhttpClient)
            .build()
        retrofitToken = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(BASE_TOKEN_URL)
            .client(InternalOkHttpClient.okhttpClient)
            .build()
        retrofitCuotiH5 = Retrofit.Builder()
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .baseUrl(BASE_CUOTIH5_URL)
            .client(InternalOkHttpClient.okhttpClient)
            .build()
    }

    /**
     * 刷新地址，创建Retrofit对象
     *
     * @param baseUrl
     *
     */
    fun buildRetrofit(baseUrl: String): ApiClient {
        // Unlike the fixed instances, this one gets no converter or call adapter factories.
        // Services created from it may only declare types Retrofit handles itself, such as
        // Call<ResponseBody>.
        customRetrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .client(InternalOkHttpClient.okhttpClient)
            .build()
        return this
    }

    /**
     * 根据传入的Class用刷新后的Retrofit对象创建对应的服务
     *
     * @param serviceClass
     * @param <T>
     *
     */
    fun <T> createService(serviceClass: Class<T>): T {
        // buildRetrofit must run first. Otherwise customRetrofit is null and this throws.
        return customRetrofit!!.create<T>(serviceClass)
    }

    /**
     * While apiService is null, each call creates a new proxy from retrofit. The four getters
     * below follow the same rule, each with its own Retrofit.
     */
    fun getApiService(): MainService {
        return if (apiService == null) {
            retrofit.create<MainService>(MainService::class.java)
        } else {
            apiService!!
        }
    }

    fun getImgApiService(): MainService {
        return if (apiService == null) {
            retrofitImg.create<MainService>(MainService::class.java)
        } else {
            apiService!!
        }
    }

    fun getCuotiService(): MainService {
        return if (apiService == null) {
            retrofitCuoti.create<MainService>(MainService::class.java)
        } else {
            apiService!!
        }
    }

    fun getTokenService(): MainService {
        return if (apiService == null) {
            retrofitToken.create<MainService>(MainService::class.java)
        } else {
            apiService!!
        }
    }

    fun getCuotiH5Service(): MainService {
        return if (apiService == null) {
            retrofitCuotiH5.create<MainService>(MainService::class.java)
        } else {
            apiService!!
        }
    }

    companion object {

        /**
         * SYNCHRONIZED lazy mode makes concurrent first accesses build ApiClient only once.
         */
        val instance: ApiClient by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            ApiClient()
        }
    }

}
