package com.nordeza.gkwrong.cuotibensdk.model

/**
 * This has the same id, is_system and name as OptionXX, but no selected field.
 */
data class OptionX(
    val id: Int,
    val is_system: Int,
    val name: String
)
