/*
 * Groups four filter objects; equality and hashCode compare all four together.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class Conditions(
    val masterLevels: MasterLevels,
    val questionTypes: QuestionTypes,
    val reasons: Reasons,
    val sources: Sources
)
