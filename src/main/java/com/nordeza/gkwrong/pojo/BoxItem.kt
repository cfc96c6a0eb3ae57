package com.nordeza.gkwrong.pojo

/**
 * 盒子实体类
 */
data class BoxItem(
        var mPos: Int = 0,
        var width: Int = 0,
        var height: Int = 0,
        var marginLeft: Int = 0,
        var marginTop: Int = 0,
        var exerciseItem: ExerciseItem = ExerciseItem(),
        var is_rtr: Int = 0,
        var path: String = "",
        var path_rtr: String = "",
        var path_analysis: String = ""
)
