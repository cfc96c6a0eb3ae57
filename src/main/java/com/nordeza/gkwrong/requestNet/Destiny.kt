package com.nordeza.gkwrong.requestNet

import io.reactivex.Observer
import io.reactivex.disposables.Disposable

/**
 * Hands a stream's outcome to a DesCallBack: each value to success, the error to failed.
 */
class Destiny<T : Any>(private val callback: DesCallBack<T>) : Observer<T> {

    override fun onSubscribe(d: Disposable) {
    }

    override fun onNext(t: T) {
        callback.success(t)
    }

    override fun onError(e: Throwable) {
        callback.failed(e)
    }

    override fun onComplete() {
    }
}
