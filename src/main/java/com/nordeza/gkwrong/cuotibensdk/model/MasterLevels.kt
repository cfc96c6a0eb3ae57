/*
 * Describes one field: its id, title, option list, and flags for required, multiple, input and
 * showing all.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class MasterLevels(
    val id: String,
    val inputClickEnable: Boolean,
    val inputEnable: Boolean,
    val isRequired: Boolean,
    val multiple: Boolean,
    val options: List<Option>,
    val showAll: Boolean,
    val title: String
)
