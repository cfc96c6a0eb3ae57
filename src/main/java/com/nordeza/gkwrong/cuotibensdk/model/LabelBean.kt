/*
 * Wraps a single Conditions value, exposed through the conditions property.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class LabelBean(
    val conditions: Conditions
)
