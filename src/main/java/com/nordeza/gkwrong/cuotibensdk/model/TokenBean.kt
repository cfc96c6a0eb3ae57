package com.nordeza.gkwrong.cuotibensdk.model

/**
 * All three values are required and non-null; there are no defaults.
 */
data class TokenBean(
    val h5: String,
    val kouyuKey: KouyuKey,
    val sdktoken: String,
)
