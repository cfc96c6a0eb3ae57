package com.nordeza.gkwrong.cuotibensdk.netRequest.ObserverCallBack

/**
 * Result callback. success receives the value and failed receives the error.
 */
interface DesCallBack<T> {

    fun success(any: T)

    fun failed(e: Throwable)
}
