/*
 * Groups a mutable list of knowledge points with a searchID; neither field has a default.
 */
package com.nordeza.gkwrong.pojo

data class KnowledgeUpdate(
        var knowledges: MutableList<KnowledgePoint>,
        var searchID: String
)
