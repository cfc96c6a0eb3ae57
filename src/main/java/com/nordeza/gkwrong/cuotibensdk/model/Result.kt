/*
 * Serializable wrapper around one SearchResult; SearchQuesBean keeps it in its nullable result
 * field.
 */
package com.nordeza.gkwrong.cuotibensdk.model

import java.io.Serializable

data class Result(val search_result: SearchResult):Serializable
