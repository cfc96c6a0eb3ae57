package com.nordeza.gkwrong.cuotibensdk.model

/**
 * OptionXX matches OptionXXX field for field, yet an OptionXX never equals an OptionXXX.
 */
data class OptionXX(
    val id: Int,
    val is_system: Int,
    val name: String,
    val selected: Int
)
