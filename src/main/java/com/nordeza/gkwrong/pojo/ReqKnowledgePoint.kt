/*
 * Carries point strings for a user; only points has no default.
 */
package com.nordeza.gkwrong.pojo

data class ReqKnowledgePoint(
        var userId: String ="",
        var from: String ="",
        var points: MutableList<String>
)
