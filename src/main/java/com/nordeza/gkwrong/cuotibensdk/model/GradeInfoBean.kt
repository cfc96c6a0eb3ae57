package com.nordeza.gkwrong.cuotibensdk.model

/** The user's grade in the getInfo answer. */
data class GradeInfoBean(val id: Int, val name: String)
