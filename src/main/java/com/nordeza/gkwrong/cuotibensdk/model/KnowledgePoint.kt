/*
 * Serializable record pairing a Long id with a name string.
 */
package com.nordeza.gkwrong.cuotibensdk.model

import java.io.Serializable

data class KnowledgePoint(val id: Long, val name: String):Serializable
