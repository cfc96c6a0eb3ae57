/*
 * Serializable value object holding three strings named answer, jiexi and ques.
 */
package com.nordeza.gkwrong.cuotibensdk.model

import java.io.Serializable

data class HtmlList(
    val answer: String,
    val jiexi: String,
    val ques: String
):Serializable
