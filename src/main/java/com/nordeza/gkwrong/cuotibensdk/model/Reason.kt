package com.nordeza.gkwrong.cuotibensdk.model

/** A wrong-question reason: an option of the "错误原因" filter group. */
typealias Reason = MoreOptionsBean.FilterOptionsBean.OptionsBean
