/*
 * Gates camera, storage and audio features behind runtime permissions. Each public method builds
 * the permission list for the running Android version. The three methods that touch storage first
 * check whether every permission is already held and, if so, run block at once; the others always
 * go on to ask. The request goes through PermissionsManager.requestJava, in most methods only
 * after a PermissionTipsPopup. A full grant goes to block, while a partial grant or a denial shows
 * a toast and calls blockError; a denial also opens this app's system settings page. Callers get
 * no return value, so block or blockError is the only signal of the outcome, and either may run
 * later, after the dialogs.
 */
package com.nordeza.gkwrong.permission.go

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import com.blankj.utilcode.util.ToastUtils
import com.nordeza.gkwrong.view.popup.PermissionTipsPopup

/**
 * 一些操作需要使用权限
 */
object PermissionUtils {
    /**
     * 调用相机
     * block 权限可用,执行函数
     * 相机对应的权限
     * 【11以前】
     * WRITE_EXTERNAL_STORAGE
     * READ_EXTERNAL_STORAGE
     * Camera
     *
     * 【11以上】
     * 1、所有文件访问（Android 11 及更高版本）
     * android.permission.MANAGE_EXTERNAL_STORAGE
     * 2. 相机
     * android.permission.CAMERA
     */
    fun launchCamera(context: Context, block: () -> Unit, blockError: () -> Unit) {
        // The list is built before the pre-check so the same list is requested later: on API 29 it
        // is [WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE, CAMERA], and on API 30 and above it
        // is [MANAGE_EXTERNAL_STORAGE, CAMERA].
        val permissions = mutableListOf<String>()
        // 适配android11以上的存储
        if (Build.VERSION.SDK_INT >= 30) {
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.CAMERA)
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.CAMERA)
        }
        // 已有权限执行方法
        if (Build.VERSION.SDK_INT >= 30) {
            // This check repeats the list above by hand, so a permission added to one branch must
            // be added here too; otherwise block could run without it.
            if (PermissionsManager.checkSelfPermission(
                    context,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
                && PermissionsManager.checkSelfPermission(context, Manifest.permission.CAMERA)
            ) {
                block.invoke()
                // Returning here skips the popup and the request, so a user who already granted
                // everything sees no dialog.
                return
            }
        } else {
            if (PermissionsManager.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                && PermissionsManager.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                && PermissionsManager.checkSelfPermission(context, Manifest.permission.CAMERA)
            ) {
                block.invoke()
                return
            }
        }
        // 申请权限
        PermissionTipsPopup(context, null).setBtnClick {
            PermissionsManager.requestJava(
                context,
                permissions,
                object : PermissionsManager.OnGkPermissionCallback {
                    // Here the settings page is opened before blockError runs, while the other
                    // methods call blockError first; mind this order if blockError itself
                    // navigates or finishes the screen.
                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                        jumpPermissionsSettings(context)
                        blockError.invoke()
                    }

                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        // allGranted false means only part of the list was granted, for example
                        // CAMERA but not storage; that is treated as a failure but does not open
                        // settings.
                        if (allGranted) {
                            block.invoke()
                        } else {
                            ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                            blockError.invoke()
                        }
                    }
                }
            )
        }.showPopupWindow()
    }

    /**
     * 存储权限
     */
    fun externalStorage(context: Context, block: () -> Unit, blockError: () -> Unit) {
        // For storage alone the list is one permission on API 30 and above and two below it.
        val permissions = mutableListOf<String>()
        // 适配android11以上的存储
        if (Build.VERSION.SDK_INT >= 30) {
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // 已有权限执行方法
        if (Build.VERSION.SDK_INT >= 30) {
            // On API 30 and above only MANAGE_EXTERNAL_STORAGE is checked, matching the single
            // entry added to the list.
            if (PermissionsManager.checkSelfPermission(
                    context,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
            ) {
                block.invoke()
                return
            }
        } else {
            if (PermissionsManager.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                &&PermissionsManager.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
            ) {
                block.invoke()
                return
            }
        }
        // 申请权限
        PermissionTipsPopup(context, "需要存储权限才能选择本地的图片或文件")
            .setBtnClick {
                PermissionsManager.requestJava(
                    context,
                    permissions,
                    object : PermissionsManager.OnGkPermissionCallback {
                        override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                            ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                            blockError.invoke()
                            jumpPermissionsSettings(context)
                        }

                        override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                            if (allGranted) {
                                block.invoke()
                            } else {
                                ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                                blockError.invoke()
                            }
                        }
                    }
                )
            }.showPopupWindow()
    }

    /**
     * 录音权限
     */
    fun launchRecord(context: Context, block: () -> Unit, blockError: () -> Unit) {
        // There is no already-granted check and no tips popup here, so the request goes straight
        // to PermissionsManager on every call and its outcome alone decides between block and
        // blockError.
        val permissions = mutableListOf<String>()
        permissions.add(Manifest.permission.RECORD_AUDIO)
        // 申请权限
        PermissionsManager.requestJava(
            context,
            permissions,
            object : PermissionsManager.OnGkPermissionCallback {
                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                    blockError.invoke()
                    jumpPermissionsSettings(context)
                }

                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (allGranted) {
                        block.invoke()
                    } else {
                        ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                        blockError.invoke()
                    }
                }
            }
        )
    }

    /**
     * 权限
     * 1、RECORD_AUDIO
     * 2.
     * 【11以前】
     * WRITE_EXTERNAL_STORAGE
     * READ_EXTERNAL_STORAGE
     *
     * 【11以上】
     * android.permission.MANAGE_EXTERNAL_STORAGE
     */
    fun launchAllPermissions(context: Context, block: () -> Unit, blockError: () -> Unit) {
        val permissions = mutableListOf<String>()
        // 适配android11以上的存储
        if (Build.VERSION.SDK_INT >= 30) {
            permissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        } else {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        // RECORD_AUDIO is appended after the version branch, so it comes last on every API level,
        // for example [MANAGE_EXTERNAL_STORAGE, RECORD_AUDIO] on API 30.
        permissions.add(Manifest.permission.RECORD_AUDIO)
        // 已有权限执行方法
        if (Build.VERSION.SDK_INT >= 30) {
            // Both the storage entry and RECORD_AUDIO must be held; if either is missing, the
            // popup below is shown and the whole list is requested.
            if (PermissionsManager.checkSelfPermission(
                    context,
                    Manifest.permission.MANAGE_EXTERNAL_STORAGE
                )
                && PermissionsManager.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            ) {
                block.invoke()
                return
            }
        } else {
            if (PermissionsManager.checkSelfPermission(
                    context,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                && PermissionsManager.checkSelfPermission(
                    context,
                    Manifest.permission.READ_EXTERNAL_STORAGE
                )
                && PermissionsManager.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO)
            ) {
                block.invoke()
                return
            }
        }
        // 申请权限
        PermissionTipsPopup(context, "需要录音权限和存储权限才能使用音频录制和音频保存功能").setBtnClick {
            PermissionsManager.requestJava(
                context,
                permissions,
                object : PermissionsManager.OnGkPermissionCallback {
                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                        blockError.invoke()
                        jumpPermissionsSettings(context)
                    }

                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        if (allGranted) {
                            block.invoke()
                        } else {
                            ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                            blockError.invoke()
                        }
                    }
                }
            )
        }.showPopupWindow()
    }

    /**
     * 调用语音和相机
     * block 权限可用,执行函数
     * 相机对应的权限
     * RECORD_AUDIO
     * Camera
     */
    fun launchRecordAndCamera(context: Context, block: () -> Unit, blockError: () -> Unit) {
        val permissions = mutableListOf<String>()
        // Neither permission depends on the API level, so no version branch is needed; with no
        // pre-check, the popup shows on each call even when both are already held.
        permissions.add(Manifest.permission.RECORD_AUDIO)
        permissions.add(Manifest.permission.CAMERA)
        // 申请权限
        PermissionTipsPopup(context, "需要录音权限和相机权限才能发送语音和拍照给客服反馈哦").setBtnClick {
            PermissionsManager.requestJava(
                context,
                permissions,
                object : PermissionsManager.OnGkPermissionCallback {
                    override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                        ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                        blockError.invoke()
                        jumpPermissionsSettings(context)
                    }

                    override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                        if (allGranted) {
                            block.invoke()
                        } else {
                            ToastUtils.showShort("需要权限才行运行。请给予相应权限")
                            blockError.invoke()
                        }
                    }
                }
            )
        }.showPopupWindow()
    }

    /**
     * 跳转到设置界面
     */
    internal fun jumpPermissionsSettings(context: Context) {
        // ACTION_APPLICATION_DETAILS_SETTINGS with a package URI opens the system page for this
        // one app, where the user can switch permissions on by hand.
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        )
        intent.data = Uri.fromParts("package", context.packageName, null)
        // NEW_TASK is needed because context may be an application or service context, and
        // starting an activity from one of those without this flag throws.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
