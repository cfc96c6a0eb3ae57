/*
 * Holds three integer settings: a print style and the home and mine tab values.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class PageSettings(
    val cuotiben_printStyle: Int,
    val cuotiben_showTabHome: Int,
    val cuotiben_showTabMine: Int
)
