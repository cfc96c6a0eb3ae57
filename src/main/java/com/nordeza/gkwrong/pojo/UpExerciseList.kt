/*
 * Defaults give user id 0 and a fresh, empty, mutable exercise list.
 */
package com.nordeza.gkwrong.pojo

data class UpExerciseList(
        var userId: Int = 0,
        var exerciseList: MutableList<ExerciseItem> = mutableListOf()
)
