/*
 * Gates an activity on the STORAGE permission group through PermissionUtils. checkPermission
 * decides whether to explain the request in a dialog first, and requestPermission runs the request
 * itself. The success callback runs only after onGranted confirms the whole group is granted, and
 * a refusal ends with a toast and activity.finish().
 */
package com.dranero.yyjj.utils

import android.app.Activity
import android.app.AlertDialog
import com.dranero.yyjj.config.UserConfig
import com.dranero.yyjj.ui.yone.constants.PermissionUtils
import com.veltatix.base.utils.ToastUtils

/**
 * @desc:权限工具
 */
class PermissionTools {

    private fun requestPermission(activity: Activity, successCallback: () -> Unit) {
        PermissionUtils.permission(
            "STORAGE"
        ).callback(object : PermissionUtils.FullCallback {
            override fun onGranted(permissionsGranted: MutableList<String>) {
                // Re-checks the whole group, so a partial grant still shows the toast and finishes
                // the activity instead of calling success.
                if (!PermissionUtils.isGroupGranted("STORAGE")) {
                    ToastUtils.showLong("权限被拒绝，暂无法使用")
                    activity.finish()
                    return
                }
                successCallback.invoke()
            }

            override fun onDenied(
                permissionsDeniedForever: MutableList<String>,
                permissionsDenied: MutableList<String>
            ) {
                // Only forever-denied permissions finish the activity; an ordinary denial returns
                // with no toast and no callback.
                if (permissionsDeniedForever.isNotEmpty()) {
                    ToastUtils.showLong("权限被拒绝，暂无法使用")
                    activity.finish()
                    return
                }
            }
        }).request()
    }

    fun checkPermission(activity: Activity, successCallback: () -> Unit) {
        if (!PermissionUtils.isGroupGranted("STORAGE")) {
            val sysConfig = UserConfig.getInstance().sysConfig
            // When sysConfig is present with isOpen 0, the explanation dialog is skipped and the
            // request runs directly; a null sysConfig shows the dialog.
            if (sysConfig != null && sysConfig.isOpen == 0) {
                requestPermission(activity, successCallback)
                return
            }
            AlertDialog.Builder(activity)
                .setTitle("权限申请提示")
                .setMessage("易元剪辑需要您的设置存储权限，以便于制作视频使用")
                .setPositiveButton("取消") { dialog, which ->
                    dialog?.dismiss()
                    ToastUtils.showLong("权限被拒绝，暂无法使用")
                    activity.finish()
                }
                .setNegativeButton("确认") { dialog, which ->
                    dialog?.dismiss()
                    requestPermission(activity = activity, successCallback)
                }
                .create().show()
        } else {
            // An already granted group still goes through requestPermission, so success is
            // delivered only from its onGranted path.
            requestPermission(activity, successCallback)
        }
    }

}
