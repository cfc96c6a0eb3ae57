/*
 * Mutable knowledge-item record whose fields default to empty strings, except referenceKey and
 * jyThird, which carry preset values.
 */
package com.nordeza.gkwrong.pojo

data class KnowItem(
        var id: String = "",
        var name: String = "",
        var knowledgeType: String = "",
        var referenceGrade: String  = "",
        var referenceKey: String = "jingyouwang",
        //学段
        var referenceStage: String = "",
        //科目
        var referenceSubject: String = "",
        //金英文标识符
        var jyThird: String = "1"
)
