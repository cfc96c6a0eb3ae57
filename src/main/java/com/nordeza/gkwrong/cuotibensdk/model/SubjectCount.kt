package com.nordeza.gkwrong.cuotibensdk.model

/**
 * todayRestudyCount is stored as given and is not derived from subjects.
 */
data class SubjectCount(
    val subjects: List<SubjectModel>,
    val todayRestudyCount: Int
)
