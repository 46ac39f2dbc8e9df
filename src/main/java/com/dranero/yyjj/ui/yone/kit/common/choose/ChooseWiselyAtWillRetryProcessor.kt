/*
 * Fetches the subtitle result of an earlier upload using the task id held by the first slice's
 * text, and rebuilds slices and sentences in the same way the upload path does. With no slices
 * present, it reports success at once without a request. A failed request is retried on the UI
 * thread with a growing delay until retryCount passes 6; after that, the processor fails with the
 * last message.
 */
package com.dranero.yyjj.ui.yone.kit.common.choose

import android.os.Bundle
import com.alibaba.fastjson2.JSONObject
import com.dranero.yyjj.net.RetrofitRequest
import com.dranero.yyjj.net.config.Subscriber
import com.dranero.yyjj.ui.yone.kit.vo.UpgradeIntelligenceUploadVo
import com.veltatix.base.utils.ThreadUtils
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext

/**
 * 进阶-智能合成/智能剪接 重试获取接口返回结果处理类
 */
class ChooseWiselyAtWillRetryProcessor(
    private val mEditContext: YoneEditorContext
) : AbstractProcessor() {

    override fun process(): String {
        val list = mEditContext.sliceSign.slicesList
        if (list != null && list.isNotEmpty()) {
            // The task id is read from the first slice's sliceText, not from roleInfo.
            val yOneSlice = list[0]
            val sliceText = yOneSlice.sliceText
            val taskId = sliceText.taskId
            doNet(taskId)
        } else {
            // Nothing uploaded yet: ChooseWiselyAtWillProcessor does it.
            onProcessSuccess()
        }
        return processorName()
    }

    fun getMEditContext(): YoneEditorContext {
        return mEditContext
    }

    override fun processorName(): String {
        return TAG
    }

    /**
     * Raised only inside the delayed retry block and never reset, so the count carries across
     * every doNet call made by this instance.
     */
    private var retryCount = -1

    private fun doNet(roleTaskId: String) {
        // The request body is a JSON object whose only key is "task_id".
        val jsonObject = JSONObject()
        jsonObject["task_id"] = roleTaskId
        RetrofitRequest.sendPostRequest(
            "/scenedetect/upgrade/intelligence/subtitle",
            jsonObject,
            object : Subscriber<UpgradeIntelligenceUploadVo>() {
                // Unlike the upload path, success here neither hides a progress dialog nor
                // releases an engine observer.
                override fun onResult(uploadConvertBeans: UpgradeIntelligenceUploadVo?) {
                    if (uploadConvertBeans == null) {
                        onProcessFailed("视频未检测到对话内容")
                        return
                    }
                    // Stored before the fragment check, so it is kept even when the call then
                    // fails.
                    getMEditContext().roleInfo.taskId = uploadConvertBeans.taskId
                    if (uploadConvertBeans.fragmentInfoList == null || uploadConvertBeans.fragmentInfoList.isEmpty()) {
                        onProcessFailed("视频未检测到对话内容")
                    } else {
                        val sliceSign = getMEditContext().sliceSign
                        val list = sliceSign.slicesList
                        list?.let {
                            it.clear()
                            sliceSign.aiTextsList.clear()
                        }
                        //段落
                        for ((index, uploadConvertBean) in uploadConvertBeans.fragmentInfoList.withIndex()) {
                            val yOneSlice = sliceSign.addYOneSlice()
                            // Combines the response taskId with the list size read before adding:
                            // 0 for the first slice, 1 for the second, and so on.
                            yOneSlice.taskId = uploadConvertBeans.taskId + list!!.size
                            list.add(yOneSlice)
                            val sliceText = yOneSlice.sliceText
                            //句子
                            for ((j, dialog) in uploadConvertBean.dialogInfoList.withIndex()) {
                                val desc = sliceText.buildDesc(
                                    sliceText.sliceNameIndex,
                                    yOneSlice.taskId, dialog.text, "", "", dialog.startTime, dialog.endTime
                                )
                                //进阶版的分镜 按照接口返回的角色去分镜
                                desc.setAutoMuxConfig(
                                    if (desc.logicChooseStatus == 2) 1 else 0,
                                    null,
                                    null
                                )
                                desc.logicChooseType = dialog.type
                                desc.logicChooseStatus = dialog.status
                                desc.logicChooseCellIndex = index
                                // setAutoMuxConfig above used the status from buildDesc; this
                                // applies the response status, so 2 gives role 1 and anything else
                                // gives 0.
                                desc.autoMuxBean.setRoleType(if (desc.logicChooseStatus == 2) 1 else 0)
                                sliceText.addTextSlice(desc)
                                // The slice's AI range runs from the first dialog's start times
                                // 1000 to the last dialog's end times 1000; an empty dialog list
                                // leaves both unset.
                                if (j == 0) {
                                    sliceText.aiStartIndex = dialog.startTime * 1000
                                }
                                if (j == uploadConvertBean.dialogInfoList.size - 1) {
                                    sliceText.aiEndIndex = dialog.endTime * 1000
                                }
                            }
                        }
                        onProcessMessage(Bundle())
                        onProcessSuccess()
                    }
                }

                override fun onAfterFailure(resultCode: Int, msg: String?) {
                    super.onAfterFailure(resultCode, msg)
                    // The delay grows with the count before it is raised: 500, 1000, ... 4000 ms.
                    // Counts -1 to 6 give eight retries, so nine requests in all, then failure
                    // with the last message.
                    if (retryCount <= 6) {//失败后延时重试
                        ThreadUtils.runOnUiThreadDelayed({
                            retryCount++
                            doNet(roleTaskId)
                        }, 500 * (retryCount + 2))
                    } else {
                        // Reached after the retry at count 6 fails; msg is passed as received and
                        // may be null.
                        onProcessFailed(msg)
                    }
                }
            })
    }

    companion object {
        /**
         * Returned by processorName.
         */
        const val TAG = "choose-wisely-will-retry-processor"
    }
}
