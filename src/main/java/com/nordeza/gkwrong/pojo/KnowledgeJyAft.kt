/*
 * Holds a required providerId plus two optional points, both defaulting to null.
 */
package com.nordeza.gkwrong.pojo

data class KnowledgeJyAft (
        //标识
        var providerId: Int,
        var point_jy: ItemJy? = null,
        var point_third: ItemAft? = null)
