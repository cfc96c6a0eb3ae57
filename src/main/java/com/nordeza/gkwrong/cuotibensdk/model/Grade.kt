/*
 * Grade record of count, id and name, compared by all three fields.
 */
package com.nordeza.gkwrong.cuotibensdk.model

data class Grade(val count: Int, val id: Int, val name: String)
