/*
 * Upload outcome holder: message text and saved id, defaulting to empty and 0.
 */
package com.nordeza.gkwrong.pojo

data class UpResult(var msg: String = "" ,var savedId: Int = 0 )
