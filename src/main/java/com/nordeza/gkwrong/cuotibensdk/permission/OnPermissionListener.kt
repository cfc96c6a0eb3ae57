package com.nordeza.gkwrong.cuotibensdk.permission

/**
 * Result of CallPermissions.request: onPermissionResult with the granted ones (isAll when every
 * asked one was granted), errorPermission with the denied ones (quick: denied for good).
 */
interface OnPermissionListener {
    fun onPermissionResult(granted: MutableList<String>, isAll: Boolean)

    fun errorPermission(denied: MutableList<String>, quick: Boolean)
}
