package com.nordeza.gkwrong.cuotibensdk.model

/**
 * Mirrors QuestionTypes field for field, but options hold OptionXX elements.
 */
data class Reasons(
    val id: String,
    val inputClickEnable: Boolean,
    val inputEnable: Boolean,
    val isRequired: Boolean,
    val multiple: Boolean,
    val options: List<OptionXX>,
    val showAll: Boolean,
    val title: String
)
