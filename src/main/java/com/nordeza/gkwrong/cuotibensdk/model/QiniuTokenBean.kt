/*
 * Wraps a single nullable uptoken string, which defaults to null when not given.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class QiniuTokenBean(
     val uptoken: String?=null
)
