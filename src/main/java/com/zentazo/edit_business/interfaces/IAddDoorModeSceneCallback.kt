package com.zentazo.edit_business.interfaces

import com.zentazo.edit_business.base.YoneProcessorGroup

/**
 * @Des 业务线任务状态回调
 */
interface IAddDoorModeSceneCallback {
    /**
     * 任务成功回调
     *
     * @param nodeStr 直接传入需要作为返回的节点
     */
    fun onModeSceneSuccess(nodeStr: String?, sceneName: String, group: YoneProcessorGroup)

    /**
     * 任务失败回调
     *
     * @param extra              可以存json等额外数据
     */
    fun onModeSceneFailed(sceneName: String, group: YoneProcessorGroup, extra: String?)
}
