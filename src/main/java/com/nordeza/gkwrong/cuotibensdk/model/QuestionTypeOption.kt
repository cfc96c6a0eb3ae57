package com.nordeza.gkwrong.cuotibensdk.model

/**
 * This has the same id, is_system and name as ReasonOption, but no selected field.
 */
data class QuestionTypeOption(
    val id: Int,
    val is_system: Int,
    val name: String
)
