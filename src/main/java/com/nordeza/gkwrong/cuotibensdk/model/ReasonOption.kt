package com.nordeza.gkwrong.cuotibensdk.model

/**
 * ReasonOption matches SourceOption field for field, yet a ReasonOption never equals a SourceOption.
 */
data class ReasonOption(
    val id: Int,
    val is_system: Int,
    val name: String,
    val selected: Int
)
