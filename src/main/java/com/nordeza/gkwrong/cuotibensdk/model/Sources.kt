/*
 * Immutable holder of an id, a title, a SourceOption list and five boolean flags.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class Sources(
    val id: String,
    val inputClickEnable: Boolean,
    val inputEnable: Boolean,
    val isRequired: Boolean,
    val multiple: Boolean,
    val options: List<SourceOption>,
    val showAll: Boolean,
    val title: String
)
