/*
 * Serializable search response bundling question HTML, knowledges and an optional Result; err and
 * result default to null.
 */
package com.nordeza.gkwrong.cuotibensdk.model

import java.io.Serializable

data class SearchQuesBean(
    val err: Any? = null,
    val htmlList: HtmlList,
    val knowledges: List<Knowledge>,
    val quesHtml: String,
    val result: Result?=null
): Serializable
