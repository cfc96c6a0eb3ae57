package com.nordeza.gkwrong.cuotibensdk.model

/**
 * Pairs an integer id and name with a list of SubjectBean entries.
 */
data class GradeSubjectBean(val id: Int, val name: String, val subjects: List<SubjectBean>)
