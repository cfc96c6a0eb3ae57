package com.nordeza.gkwrong.cuotibensdk.model

/** A wrong-question source: an option of the "错误来源" filter group. */
typealias Source = MoreOptionsBean.FilterOptionsBean.OptionsBean
