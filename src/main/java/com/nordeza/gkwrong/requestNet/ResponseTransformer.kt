/*
 * Provides two RxJava functions for BaseJson responses. ResponseFunction returns the data field
 * when status is 200 and otherwise emits an ApiException built from status and msg.
 * ErrorResumeFunction replaces any stream error with the result of
 * CustomException.handleException.
 */
package com.nordeza.gkwrong.requestNet

import com.nordeza.gkwrong.pojo.BaseJson
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

class ResponseTransformer {
    class ResponseFunction<T> : Function<BaseJson<T>, ObservableSource<out T>> {
        public override fun apply(t: BaseJson<T>): ObservableSource<out T> {
            val status = t.status
            var msg = t.msg
            val data = t.data
            if (status == 200) {
                return Observable.just(data!!)
            } else {
                return Observable.error(ApiException(status,msg!!))
            }
        }
    }

    class ErrorResumeFunction<T> : Function<Throwable, ObservableSource<BaseJson<out T>>> {
        public override fun apply(e: Throwable): ObservableSource<BaseJson<out T>> {
            return Observable.error(CustomException.handleException(e))
        }
    }
}
