/*
 * Serializable record whose id is typed Any, so serializing needs a serializable id.
 */
package com.nordeza.gkwrong.cuotibensdk.model

import java.io.Serializable

data class Knowledge(
        val id: Any,
        val name: String,
        val subjectId: Int
): Serializable
