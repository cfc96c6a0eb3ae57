/*
 * Immutable record pairing an auth code and token with a user id and Userinfo.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class LoginBean(
    val auth_code: String,
    val auth_token: String,
    val code: String,
    val user_id: Int,
    val userinfo: Userinfo
)
