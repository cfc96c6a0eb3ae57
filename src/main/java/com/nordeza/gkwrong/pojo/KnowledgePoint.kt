/*
 * Knowledge point record whose string fields all default to empty.
 */
package com.nordeza.gkwrong.pojo

data class KnowledgePoint(
        var id: String = "",
        var name: String = "",
        var referenceKey: String = "",
        //金英文标识符
        var jyThird: String = ""
)
