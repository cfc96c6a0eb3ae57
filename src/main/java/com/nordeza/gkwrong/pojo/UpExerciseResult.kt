/*
 * Holds an optional error string and an optional result, both null unless set.
 */
package com.nordeza.gkwrong.pojo

data class UpExerciseResult(
        var err: String? = null,
        var result: UpResult? = null
)
