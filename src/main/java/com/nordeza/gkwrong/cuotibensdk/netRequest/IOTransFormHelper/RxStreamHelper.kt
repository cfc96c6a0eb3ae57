/*
 * Supplies RxJava transformers that run a request on the io scheduler, convert failures and
 * deliver results on the Android main thread. Upstream errors go through
 * CustomException.handleException before any unwrapping, but errors raised later in flatMap reach
 * the subscriber unconverted. io_Main unwraps a BaseModel envelope by its status. io_MainV2 only
 * switches threads. io_search_Main rejects a SearchQuesBean that has no result.
 */
package com.nordeza.gkwrong.cuotibensdk.netRequest.IOTransFormHelper

import com.nordeza.gkwrong.cuotibensdk.model.SearchQuesBean
import com.nordeza.gkwrong.cuotibensdk.netRequest.basemodel.BaseModel
import com.nordeza.gkwrong.requestNet.ApiException
import com.nordeza.gkwrong.requestNet.CustomException
import com.nordeza.gkwrong.requestNet.Error
import com.nordeza.gkwrong.utils.Events

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

/**
 *把Observable运送到不同的线程 */
class RxStreamHelper {

    /**
     * Unwraps BaseModel<T> to its data. For example, status 200 with data X emits X, and status
     * 401 with a null msg fails with ApiException(401, ""). A null status emits data as is. If
     * data is null on a path that emits it, the !! throws inside flatMap and the stream fails.
     */
    fun <T> io_Main(): ObservableTransformer<BaseModel<T>, T> {
        return ObservableTransformer{ upstream ->
            upstream.subscribeOn(Schedulers.io())
                .onErrorResumeNext(io.reactivex.functions.Function {
                    Observable.error<BaseModel<T>>(CustomException.handleException(
                        it
                    ))
                })
                .flatMap({ tBaseModel->
                    if (tBaseModel.status!=null&&tBaseModel.status == 503) {
                        // Status 503 posts the logout event and then still falls to the non-200
                        // branch below, so the subscriber also gets an ApiException(503, msg).
                        EventBus.getDefault().post(Events.UserLogout())
                    }//用户token过期
                    tBaseModel.status?.let {
                        if (tBaseModel.status  == 200) {
                            Observable.just(tBaseModel.data!!)
                        } else {
                            Observable.error<T>(
                                ApiException(
                                    tBaseModel.status!!, tBaseModel.msg ?: ""
                                )
                            )
                        }
                    }?: Observable.just(tBaseModel.data!!)
                })
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    /**
     * Passes each item through unchanged; the flatMap only re-emits it, so this transformer just
     * adds the schedulers and the error conversion.
     */
    fun <T> io_MainV2(): ObservableTransformer<T,T> {
        return ObservableTransformer{ upstream ->
            upstream.subscribeOn(Schedulers.io())
                .onErrorResumeNext(io.reactivex.functions.Function {
                    Observable.error<T>(CustomException.handleException(
                        it
                    ))
                })
                .flatMap { o: T ->
                    Observable.just(o)
                }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }



    //一旦出错 就不再走了
    fun io_search_Main(): ObservableTransformer<SearchQuesBean,SearchQuesBean> {
        return ObservableTransformer{ upstream ->
            upstream.subscribeOn(Schedulers.io())
                .onErrorResumeNext(io.reactivex.functions.Function {
                    Observable.error<SearchQuesBean>(CustomException.handleException(
                        it
                    ))
                })
                .flatMap { bean ->
                    if (bean.result!=null) Observable.just(bean)
                    else{
                        // If err is null, calling toString on the nullable value gives the text
                        // "null" as the message.
                        Observable.error<SearchQuesBean>(ApiException(
                            Error.FORMAT_ERROR,bean.err.toString()))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }


}
