/*
 * Holds a user's profile fields, all non-null strings, as an immutable value.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class Userinfo(val gradename: String, val logo: String, val mobile: String, val nick_name: String, val real_name: String, val user_type: String,val cookieStudent: String)
