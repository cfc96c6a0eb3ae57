/*
 * Collects permission names in one mutable list and hands that list to
 * PermissionsManager.requestJava, passing its granted callback on to onPermissionResult and its
 * denied callback on to errorPermission unchanged. The list is never cleared, so calling request
 * twice on one builder asks again for every name added so far.
 */
package com.nordeza.gkwrong.cuotibensdk.permission

import android.app.Activity
import android.content.Context

import com.nordeza.gkwrong.permission.go.PermissionUtils
import com.nordeza.gkwrong.permission.go.PermissionsManager

/**
 * The upload screens' permission request: CallPermissions.with(activity).permission(...).request(listener),
 * carried out by the app's PermissionsManager.
 */
class CallPermissions private constructor(private val activity: Activity) {

    private val permissions = mutableListOf<String>()

    fun permission(vararg names: String): CallPermissions {
        // Names are appended in call order and duplicates are kept.
        permissions.addAll(names)
        return this
    }

    fun request(listener: OnPermissionListener) {
        PermissionsManager.requestJava(activity, permissions, object : PermissionsManager.OnGkPermissionCallback {
            override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                listener.onPermissionResult(permissions, allGranted)
            }

            override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                listener.errorPermission(permissions, doNotAskAgain)
            }
        })
    }

    companion object {
        fun with(activity: Activity): CallPermissions = CallPermissions(activity)

        /** Opens this app's page in the system settings. */
        fun gotoPermissionSettings(context: Context?) {
            // A null context does nothing.
            if (context != null) PermissionUtils.jumpPermissionsSettings(context)
        }
    }
}
