/*
 * Immutable data holder grouping three lists of Reason, Source and Subject values.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class ComplementBean(
        val reason: List<Reason>,
        val source: List<Source>,
        val subject: List<Subject>
)
