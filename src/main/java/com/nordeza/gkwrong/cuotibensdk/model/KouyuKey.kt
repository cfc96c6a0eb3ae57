/*
 * Immutable pair of two strings, appKey and secretKey, compared by value.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class KouyuKey(val appKey: String, val secretKey: String)
