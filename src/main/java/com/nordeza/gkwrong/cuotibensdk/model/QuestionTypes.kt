/*
 * Immutable description of one question-type field: its id, title, behavior flags and selectable
 * options.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class QuestionTypes(
    val id: String,
    val inputClickEnable: Boolean,
    val inputEnable: Boolean,
    val isRequired: Boolean,
    val multiple: Boolean,
    val options: List<QuestionTypeOption>,
    val showAll: Boolean,
    val title: String
)
