package com.nordeza.gkwrong.pojo

/**
 * The third-party knowledge point beside ItemJy; like it, Id and Name have no defaults.
 */
data class ItemAft(
    var Id          : String,
    var Name        : String
)
