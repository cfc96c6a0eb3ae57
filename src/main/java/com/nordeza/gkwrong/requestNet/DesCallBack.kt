/*
 * Result callback: success receives a value of type T, failed receives the error.
 */
package com.nordeza.gkwrong.requestNet

interface DesCallBack<T> {
    fun success(any: T)

    fun failed(e: Throwable)
}
