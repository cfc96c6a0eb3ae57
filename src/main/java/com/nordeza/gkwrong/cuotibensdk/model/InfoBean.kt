/*
 * Composes grade info, page settings and user into one immutable value.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class InfoBean(
    val grade: GradeInfoBean,
    val pageSettings: PageSettings,
    val user: User
)
