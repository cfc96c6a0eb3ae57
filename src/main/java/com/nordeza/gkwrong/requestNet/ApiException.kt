/*
 * Carries a numeric code, a message and a cause for a failed request; the three-argument
 * constructor sets all three, and the code-and-message form passes a fresh Throwable as the cause.
 */
package com.nordeza.gkwrong.requestNet

class ApiException : Exception {

    constructor(message: String?, cause: Throwable?) : super(message, cause)

    constructor(code: Int, message: String?, cause: Throwable?) : this(message, cause) {
        this.code = code
        msg = message
        errorCause = cause
    }

    constructor(code: Int, msg: String) : this(code, msg, Throwable()) {
        this.code = code
        this.msg = msg
    }

    var msg: String? = null //用于返回服务器
    /**
     * Stays 0 when only message and cause are given.
     */
    var code: Int?= 0 //用于返回服务器的code
    var errorCause: Throwable? = null

    fun msg(msg: String) {
        this.msg = msg
    }

    fun code(code: Int) {
        this.code = code
    }


}
