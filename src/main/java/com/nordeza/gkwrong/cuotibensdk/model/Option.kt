/*
 * Immutable option with a numeric id, a display name and an integer selected value.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class Option(
    val id: Int,
    val name: String,
    val selected: Int
)
