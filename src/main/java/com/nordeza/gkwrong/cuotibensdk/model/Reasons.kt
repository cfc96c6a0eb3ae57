package com.nordeza.gkwrong.cuotibensdk.model

/**
 * Mirrors QuestionTypes field for field, but options hold ReasonOption elements.
 */
data class Reasons(
    val id: String,
    val inputClickEnable: Boolean,
    val inputEnable: Boolean,
    val isRequired: Boolean,
    val multiple: Boolean,
    val options: List<ReasonOption>,
    val showAll: Boolean,
    val title: String
)
