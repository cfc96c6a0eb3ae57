/*
 * Builds the transformers that MainVM composes onto its requests. Both subscribe on the IO
 * scheduler, send upstream errors through CustomException.handleException and observe on the main
 * thread. io_Main also unwraps BaseJson according to its status.
 */
package com.nordeza.gkwrong.requestNet

import com.nordeza.gkwrong.pojo.BaseJson
import com.nordeza.gkwrong.utils.Events
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class RxStreamHelper {
    fun <T : Any> io_Main(): ObservableTransformer<BaseJson<T>, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .onErrorResumeNext(Function { e -> Observable.error<BaseJson<T>>(CustomException.handleException(e)) })
                .flatMap {
                    // A 503 posts UserLogout and still falls to the else branch, so the subscriber
                    // also receives ApiException(503, msg).
                    if (it.status == 503) {
                        EventBus.getDefault().post(Events.UserLogout())
                    }
                    return@flatMap when (it.status) {
                        200, 401 -> Observable.just(it.data!!)
                        else -> Observable.error(ApiException(it.status, it.msg!!))
                    }
                }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }

    fun <T : Any> io_MainV2(): ObservableTransformer<T, T> {
        return ObservableTransformer { upstream ->
            upstream.subscribeOn(Schedulers.io())
                .onErrorResumeNext(Function { throwable -> Observable.error<T>(CustomException.handleException(throwable)) })
                .flatMap { t -> Observable.just(t) }
                .observeOn(AndroidSchedulers.mainThread())
        }
    }
}
