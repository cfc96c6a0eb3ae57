package com.nordeza.gkwrong.requestNet

/**
 * Error codes of CustomException: HTTP status codes, and the app's own codes (1000 up) for
 * failures that carry no HTTP status.
 */
object Error {
    const val ACCESS_DENIED = 302
    const val UNAUTHORIZED = 401
    const val FORBIDDEN = 403
    const val NOT_FOUND = 404
    const val REQUEST_TIMEOUT = 408
    const val HANDLE_ERROR = 417
    const val INTERNAL_SERVER_ERROR = 500
    const val BAD_GATEWAY = 502
    const val SERVICE_UNAVAILABLE = 503
    const val GATEWAY_TIMEOUT = 504

    const val UNKNOWN = 1000
    const val PARSE_ERROR = 1001
    const val NETWORK_ERROR = 1002
    const val SSL_ERROR = 1005
    const val SSL_NOT_FOUND = 1006
    const val TIMEOUT_ERROR = 1007
    const val FORMAT_ERROR = 1008
    const val NULL = 1009
}
