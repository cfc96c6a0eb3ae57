package com.nordeza.gkwrong.cuotibensdk.netRequest.basemodel

/**
 * The notebook servers' answer: status (200 is success), msg and the payload in data.
 */
class BaseModel<T> {
    var status: Int? = null
    var msg: String? = null
    var data: T? = null
}
