/*
 * Immutable id, is_system, name and selected record; equal only to another SourceOption with
 * matching fields.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class SourceOption(
    val id: Int,
    val is_system: Int,
    val name: String,
    val selected: Int
)
