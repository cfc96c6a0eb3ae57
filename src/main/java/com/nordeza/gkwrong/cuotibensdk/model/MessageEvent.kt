package com.nordeza.gkwrong.cuotibensdk.model

/**
 * Posted on EventBus: status 100 is a grade picked in GradeSelectActivity, 101 a grade set by the
 * calling app (GKWrongquestion.setGrade).
 */
data class MessageEvent(val name: String, val id: Int, val status: Int)
