package com.nordeza.gkwrong.cuotibensdk.model

/**
 * The only field is non-null, but an empty grades list is still valid.
 */
data class SubjectAllBean(
    val grades: List<GradeSubjectBean>,
)
