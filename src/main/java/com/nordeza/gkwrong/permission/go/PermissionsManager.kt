/*
 * Wraps XXPermissions so the rest of the app requests and checks runtime permissions through one
 * object. The request overloads take either lambdas or an OnGkPermissionCallback and pass the
 * XXPermissions onGranted and onDenied arguments through unchanged. The single-String overloads
 * wrap the permission in a one-item list and delegate to the list version. checkSelfPermission
 * answers synchronously and never shows a dialog.
 */
package com.nordeza.gkwrong.permission.go

import android.content.Context
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions

/**
 * 权限申请
 */
object PermissionsManager {
    /**
     * 申请权限 Kotlin
     */
    fun request(
        context: Context,
        permissions: List<String>,
        onGranted: (permissions: MutableList<String>, allGranted: Boolean) -> Unit,
        onDenied: (permissions: MutableList<String>, doNotAskAgain: Boolean) -> Unit
    ) {
        // XXPermissions.with builds a request bound to this context; the lambdas run later, once
        // the user has answered the system dialog.
        XXPermissions.with(context)
            .permission(permissions)
            .request(object : OnPermissionCallback {
                override fun onDenied(
                    permissions: MutableList<String>,
                    doNotAskAgain: Boolean
                ) = onDenied.invoke(permissions, doNotAskAgain)

                override fun onGranted(
                    permissions: MutableList<String>,
                    allGranted: Boolean
                ) = onGranted(permissions, allGranted)
            })
    }

    fun request(
        context: Context,
        permissions: String,
        onGranted: (permissions: MutableList<String>, allGranted: Boolean) -> Unit,
        onDenied: (permissions: MutableList<String>, doNotAskAgain: Boolean) -> Unit
    ) {
        // Delegates to the list overload, so a one-permission request behaves exactly like a list
        // of one.
        request(context, listOf(permissions), onGranted, onDenied)
    }

    /**
     * 判断单个权限，是否被授予权限。
     */
    fun checkSelfPermission(context: Context, permission: String): Boolean {
        // The check only reads the current state, which is why PermissionUtils can use it to skip
        // its popup when everything is already granted.
        return XXPermissions.isGranted(context, permission)
    }

    /**
     * This is the interface form used by PermissionUtils; a null callback is accepted and the
     * request still runs, with its result dropped by the safe calls below.
     */
    fun requestJava(
        context: Context,
        permissions: List<String>,
        onGkPermissionCallback: OnGkPermissionCallback?
    ) {
        XXPermissions.with(context)
            .permission(permissions)
            .request(object : OnPermissionCallback {
                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    onGkPermissionCallback?.onDenied(permissions, doNotAskAgain)
                }

                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    onGkPermissionCallback?.onGranted(permissions, allGranted)
                }
            })
    }

    fun requestJava(
        context: Context,
        permissions: String,
        onGkPermissionCallback: OnGkPermissionCallback?
    ) {
        requestJava(context, listOf(permissions), onGkPermissionCallback)
    }


    /**
     * Mirrors the XXPermissions OnPermissionCallback, so callers of requestJava depend only on
     * this type and not on the library's.
     */
    interface OnGkPermissionCallback {
        /**
         * 用户授予权限时回调此方法
         */
        fun onGranted(permissions: MutableList<String>, allGranted: Boolean)

        /**
         * 用户拒绝授予权限时回调此方法
         */
        fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean)
    }
}
