package com.nordeza.gkwrong.cuotibensdk.model

import java.io.Serializable

/**
 * Java serialization throws at runtime unless Ability, Difficulty, KnowledgePoint and Subject are
 * also Serializable.
 */
data class UnifiedLabel(
    val ability: List<Ability>,
    val difficulty: Difficulty,
    val knowledge_point: List<KnowledgePoint>,
    val subject: Subject
):Serializable
