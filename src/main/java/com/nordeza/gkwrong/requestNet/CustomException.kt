/*
 * Maps any Throwable from a request into an ApiException with a code and a user-facing Chinese
 * message. HTTP errors keep their status as the code and get a fixed message for each listed Error
 * constant. Other failures are matched by type down a chain of checks, each setting an Error code
 * and message, and anything unmatched becomes Error.UNKNOWN.
 */
package com.nordeza.gkwrong.requestNet

import android.net.ParseException
import android.nfc.FormatException
import android.text.TextUtils

import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.security.cert.CertPathValidatorException

import javax.net.ssl.SSLHandshakeException
import javax.net.ssl.SSLPeerUnverifiedException

import org.apache.http.conn.ConnectTimeoutException
import org.json.JSONException

import retrofit2.HttpException

class CustomException {
    companion object {
        fun handleException(e: Throwable): ApiException {
            var ex: ApiException?
            if (e is HttpException) { //HTTP错误
                // The code is the HTTP status, the first message is Retrofit's status text, and e
                // is kept as the cause.
                ex = ApiException(e.code(), e.message(), e)
                when (ex.code) {
                    Error.UNAUTHORIZED -> ex.msg("未授权的请求")
                    Error.FORBIDDEN -> ex.msg("禁止访问")
                    Error.NOT_FOUND -> ex.msg("服务器地址未找到")
                    Error.REQUEST_TIMEOUT -> ex.msg("请求超时")
                    Error.GATEWAY_TIMEOUT -> ex.msg("网关响应超时")
                    Error.INTERNAL_SERVER_ERROR -> ex.msg("服务器出错")
                    Error.BAD_GATEWAY -> ex.msg("无效的请求")
                    Error.SERVICE_UNAVAILABLE -> ex.msg("服务器不可用")
                    Error.ACCESS_DENIED -> ex.msg("网络错误")
                    Error.HANDLE_ERROR -> ex.msg("接口处理失败")
                    Error.FORMAT_ERROR -> ex.msg("格式错误")
                    else -> {
                        // For unlisted statuses the server's status text stays; if it is empty,
                        // fall back to the exception's message, then its localized message, then a
                        // generic unknown-error text.
                        if (TextUtils.isEmpty(ex.msg))
                            ex.msg(e.message!!)
                        if (TextUtils.isEmpty(ex.msg) && e.localizedMessage != null)
                            ex.msg(e.localizedMessage)
                        if (TextUtils.isEmpty(ex.msg))
                            ex.msg("未知错误")
                    }
                }
            } else if (e is JSONException || e is ParseException) {
                // JSON and android.net parse failures share Error.PARSE_ERROR.
                ex = ApiException(Error.PARSE_ERROR, e.message, e)
                ex.msg("解析错误") //均视为解析错误
            } else if (e is ConnectException) {
                ex = ApiException(Error.NETWORK_ERROR, e.message, e)
                ex.msg("连接失败")  //网络错误
            } else if (e is SSLHandshakeException) {
                ex = ApiException(Error.SSL_ERROR, e.message, e)
                ex.msg("证书验证失败")  //证书出错
            } else if (e is CertPathValidatorException) {
                ex = ApiException(Error.SSL_NOT_FOUND, e.message, e)
                ex.msg("证书路径没找到")  //证书出错
            } else if (e is SSLPeerUnverifiedException) {
                // Shares Error.SSL_NOT_FOUND with the certificate path case but keeps its own
                // message.
                ex = ApiException(Error.SSL_NOT_FOUND, e.message, e)
                ex.msg("无有效的SSL证书")  //无有效的SSL证书
            } else if (e is ConnectTimeoutException) {
                // Apache connect timeouts and socket timeouts both map to Error.TIMEOUT_ERROR.
                ex = ApiException(Error.TIMEOUT_ERROR, e.message, e)
                ex.msg("连接超时")  //连接超时
            } else if (e is SocketTimeoutException) {
                ex = ApiException(Error.TIMEOUT_ERROR, e.message, e)
                ex.msg("连接超时")  //连接超时
            } else if (e is ClassCastException) {
                // Shares Error.FORMAT_ERROR with the HTTP branch, so callers see one code for
                // both.
                ex = ApiException(Error.FORMAT_ERROR, e.message, e)
                ex.msg("类型转换出错")  //类型转换出错
            } else if (e is NullPointerException) {
                ex = ApiException(Error.NULL, e.message, e)
                ex.msg("数据有空")  //请求数据为空
            } else if (e is FormatException) {
                // Uses the literal code -200 rather than an Error constant.
                ex = ApiException(-200, e.message, e)
                ex.msg("服务端返回数据格式异常")
            } else if (e is UnknownHostException) {
                // An unresolvable host reuses Error.NOT_FOUND, the same code as an HTTP not-found
                // response.
                ex = ApiException(Error.NOT_FOUND, e.message, e)
                ex.msg("服务器地址未找到,请检查网络或Url")
            } else {
                // Any other throwable, including plain IOExceptions, lands here.
                ex = ApiException(Error.UNKNOWN, e.message, e)
                ex.msg("未知异常")  //未知错误
            }
            return ex
        }
    }
}
