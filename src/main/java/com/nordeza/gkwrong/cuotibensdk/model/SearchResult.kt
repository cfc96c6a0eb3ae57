/*
 * Serializable record of one search hit, where only abstract is typed and the other fields are
 * Any.
 */
package com.nordeza.gkwrong.cuotibensdk.model

import java.io.Serializable

/**
 * Values placed in the Any fields must themselves be Serializable, or Java serialization of this
 * object fails.
 */
data class SearchResult(
    val abstract: String,
    val answer_html_content: Any,
    val cost_time: Any,
    val image_search_id: Any,
    val is_figured_out: Any,
    val knowledge_point: Any,
    val recognized_tag: Any,
    val subject: Any,
    val unified_label: Any
):Serializable
