/*
 * Declares one transform() call that produces a value of type T.
 */
package com.nordeza.gkwrong.requestNet

interface Transform<T> {
    fun transform(): T
}
