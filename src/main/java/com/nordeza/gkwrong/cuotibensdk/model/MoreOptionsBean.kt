package com.nordeza.gkwrong.cuotibensdk.model

/**
 * The upload filters (server/exercise/getListFilterOptions): groups named "年级", "错误来源" and
 * "错误原因", each with its options.
 */
data class MoreOptionsBean(val filterOptions: List<FilterOptionsBean>?) {

    data class FilterOptionsBean(val name: String?, val options: List<OptionsBean>?) {

        data class OptionsBean(val id: Int, val name: String?)
    }
}
