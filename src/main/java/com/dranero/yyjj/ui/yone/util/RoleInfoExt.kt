package com.dranero.yyjj.ui.yone.util

import com.dranero.yyjj.ui.yone.kit.vo.FragmentDialogInfo
import com.zentazo.edit_platform.YOneTransferCore

/**
 * Turns a role's dialog lines (times in ms) into text descs of the role info, in order; a null
 * list gives an empty one.
 */
fun List<FragmentDialogInfo>?.toRoleInfoList(roleInfo: YOneTransferCore.YOneRole): MutableList<YOneTransferCore.YOneAITextDesc> {
    val result = mutableListOf<YOneTransferCore.YOneAITextDesc>()
    this?.forEach { dialog ->
        result.add(
            roleInfo.buildDesc(0, roleInfo.roleTaskId, dialog.text ?: "", "", "", dialog.startTime, dialog.endTime)
        )
    }
    return result
}
