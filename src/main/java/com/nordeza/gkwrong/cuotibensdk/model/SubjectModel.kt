package com.nordeza.gkwrong.cuotibensdk.model

/**
 * All fields have defaults, so SubjectModel() is valid; id is var, and changing it changes
 * equality.
 */
data class SubjectModel(
    var id: String? = null,
    val name: String? = null,
    val icon: String? = null,
    val num: String? = null,
    val reviewNum:Int =0,
)
