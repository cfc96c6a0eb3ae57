/*
 * Pairs two mutable, non-null strings, Id and Name, with no defaults, so both must be given.
 */
package com.nordeza.gkwrong.pojo

data class ItemJy(
    var Id          : String,
    var Name        : String
)
