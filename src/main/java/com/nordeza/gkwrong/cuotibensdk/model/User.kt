package com.nordeza.gkwrong.cuotibensdk.model

/**
 * logo and nickname are non-null, so neither can be left absent.
 */
data class User(
    val id: String,
    val logo:String,
    val nickname:String,
)
