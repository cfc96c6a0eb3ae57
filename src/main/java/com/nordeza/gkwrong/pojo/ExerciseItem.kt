package com.nordeza.gkwrong.pojo

//错题本数据类
data class ExerciseItem(
        var analysis             : String = "",//解析
        var analysisPic              : String = "",//解析图片
        var answer             : String = "",//答案
        var gradeId                 : Int = 0,// 年级
        var inputSourceKey                 : String = "",// 录入来源
        var knowledge   : MutableList <KnowItem> = mutableListOf(),//知识点列表
        var masteryLevelId  : Int = 0,//掌握程度
        var questionTitle  : String = "",//题目
        var questionTitlePic   : String = "",//题目 图片
        var questionTypeId  : Int = 0,//题目类型
        var reasonId  : Int? = null,//错题原因Id
        var reasonName                 : String = "",//错题原因名称
        var referenceGrade                 : String = "",//年级
        var referenceId                 : String = "",//参考Id
        var referenceKey                 : String = "",//参考key
        var referenceStage                 : String = "",//阶段
        var referenceSubject                 : String = "",//  学科
        var sourceId                 : Int? = null,//来源
        var sourceName                 : String = "",

        var subjectId                 : Int = -1,
        var userId                 : Int = 0
)
