package com.nordeza.gkwrong.cuotibensdk.model

/**
 * Both counts are non-null Ints with no defaults; callers must supply each.
 */
data class StudyBean(
    val consecutiveDays: Int,
    val questionCount: Int
)
