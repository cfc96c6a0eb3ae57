/*
 * Wraps a mutable grade list, so holders can add or remove entries in place.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class GradeBean(val grades: MutableList<Grade>)
