/*
 * Turns the editor's existing AI caption slices into a narration request and rebuilds the slice
 * list from the service's reply. On construction the role list and task id are read from the
 * editor context's role info. process() shows a loading dialog and starts the request. doNet then
 * groups the current caption descs by choose-cell index and posts them. On success every slice is
 * replaced with one slice per returned narrate, and each new desc is tagged with that narrate's
 * position, which the next request groups on.
 */
package com.dranero.yyjj.ui.yone.kit.common.choose

import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import com.dranero.yyjj.net.RetrofitRequest
import com.dranero.yyjj.net.config.Subscriber
import com.dranero.yyjj.ui.yone.kit.common.choose.vo.UpgradeNarrate
import com.dranero.yyjj.ui.yone.kit.vo.ReqRoleCaption
import com.dranero.yyjj.utils.point.PointUtils
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YOneTransferCore.YOneAITextDesc
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.lib_base.view.DialogPoolHelper

class ChooseWiselyCaptionGainProcessor(val mEditContext: YoneEditorContext) : AbstractProcessor() {

    private var roleCaption: ReqRoleCaption? = null

    companion object {
        const val TAG = "choose-wisely-caption-gain-processor"

    }

    init {
        if (roleCaption == null) {
            roleCaption = ReqRoleCaption()
        }
        // Role data is read once here, so the task id sent later is the one present when the
        // processor was built.
        roleCaption?.transferRoleList(mEditContext.getRoleInfo().getRoleInfos())
        roleCaption?.task_id = mEditContext.getRoleInfo().getRoleTaskId()
    }

    override fun processorName(): String {
        return TAG
    }

    /**
     * The request is asynchronous, so this returns the name right away; the outcome arrives later
     * through onProcessSuccess or onProcessFailed from the callback.
     */
    override fun process(): String {
        DialogPoolHelper.showLoadingDialog()
        DialogPoolHelper.setTitleTip("文案生成中")

        doNet(roleCaption!!)

        return processorName()
    }

    private fun doNet(roleCaption: ReqRoleCaption) {

        val requestBody = JSONObject()
        val jsonArray = JSONArray()

        val sliceSign = mEditContext.sliceSign
        val aiTextsList = sliceSign.aiTextsList
        val allDescList = ArrayList<YOneAITextDesc>()
        for (yOneAITexts in aiTextsList) {
            val descs = yOneAITexts.textSlices
            allDescList.addAll(descs)
        }
        // 按 logicChooseCellIndex 对所有文案分组，并按序号排序
        val groupedList = allDescList.groupBy { it.logicChooseCellIndex }.toSortedMap()

        val duplicateDescs = mutableListOf<YOneAITextDesc>()
        // Each group becomes {"list":[{start_time,end_time,text},…]}. The inner array is attached
        // before it is filled, so items added afterwards appear in the sent object.
        groupedList.forEach { (index, descs) ->
            val listBody = JSONArray()
            val listBodyProp = JSONObject()
            listBodyProp["list"] = listBody
            descs.forEach { aiTextDesc ->
                val roleBean = aiTextDesc.autoMuxBean
                // Only descs with roleType 1 are sent. The contains check uses equals and skips a
                // desc already emitted under any group.
                val add = roleBean.roleType == 1 && !duplicateDescs.contains(aiTextDesc)
                if (add && aiTextDesc.sliceText.isNotEmpty()) {
                    duplicateDescs.add(aiTextDesc)
                    val item = JSONObject()
                    item["end_time"] = aiTextDesc.end_time
                    item["start_time"] = aiTextDesc.start_time
                    item["text"] = aiTextDesc.sliceText
                    listBody.add(item)
                }
            }
            // Groups with nothing to send are dropped, so array positions need not match cell
            // indexes: items in cells 0 and 2 but not 1 give a two-entry array.
            if (listBody.isNotEmpty()) {
                // 支持一级（序号）里面包含多个二级（子项），二级（子项）不为空
                jsonArray.add(listBodyProp)
            }
        }

        requestBody["list"] = jsonArray
        requestBody["task_id"] = roleCaption.task_id
        // net
        RetrofitRequest.sendPostRequest(
            "scenedetect/upgrade/intelligence/narrate",
            requestBody,
            object : Subscriber<List<UpgradeNarrate>>() {
                override fun onResult(upgradenarrateList: List<UpgradeNarrate>?) {
                    // A null or empty reply counts as failure before any slice is touched, so the
                    // existing captions stay intact.
                    if (upgradenarrateList.isNullOrEmpty()) {
                        doReportEventData("intelligence_fail", "智能转换失败-视频未检测到对话内容")
                        onProcessFailed("视频未检测到对话内容")
                        return
                    }

                    val sliceSign = mEditContext.sliceSign
                    val slicesList = sliceSign.slicesList
                    // Clearing both lists and resetting the track and index flags to -1 drops the
                    // old slices before the new ones are built.
                    if (slicesList != null) {
                        slicesList.clear()
                        sliceSign.aiTextsList.clear()
                        mEditContext.sliceSign.sliceTrackIndex = -1
                        mEditContext.sliceSign.sliceIndexFlag = -1
                    }
                    val lRoleCaption = roleCaption
                    upgradenarrateList.withIndex().forEach { (i, upgradeNarrate) ->
                        val yOneSlice = sliceSign.addYOneSlice()
                        // Narrate times are multiplied by 1000 for the slice range: a narrate from
                        // 3 to 7 gives 3000 to 7000.
                        yOneSlice.sliceStartIndex = upgradeNarrate.startTime * 1000L
                        yOneSlice.sliceEndIndex = upgradeNarrate.endTime * 1000L
                        // The size is read before this slice is added, so the first slice pairs
                        // the task id with 0, the second with 1, and so on.
                        yOneSlice.taskId = lRoleCaption.task_id + slicesList!!.size
                        slicesList.add(yOneSlice)
                        val sliceText = yOneSlice.sliceText
                        // With no sentence breakdown, the whole text becomes one desc in the
                        // narrate's own group that spans the narrate's full range.
                        if (upgradeNarrate.sentenceInfoList.isEmpty() && upgradeNarrate.text.isNotEmpty()) {
                            val newTextDesc = sliceText.buildDesc(
                                sliceText.sliceNameIndex,
                                yOneSlice.taskId,
                                upgradeNarrate.text, "",
                                "", upgradeNarrate.startTime, upgradeNarrate.endTime
                            )
                            newTextDesc.setAutoMuxConfig(1, null, null)
                            // The group index is the narrate's position i, so a later doNet call
                            // groups these descs one group per narrate.
                            newTextDesc.logicChooseCellIndex = i
                            newTextDesc.logicChooseType = 1
                            newTextDesc.logicChooseStatus = 1
                            newTextDesc.autoMuxBean.roleType = 1
                            sliceText.addTextSlice(newTextDesc)
                            sliceText.aiStartIndex = upgradeNarrate.startTime * 1000L
                            sliceText.aiEndIndex = upgradeNarrate.endTime * 1000L
                        } else {
                            // Each sentence that holds at least one letter becomes its own desc
                            // with its own times, all sharing cell index i.
                            upgradeNarrate.sentenceInfoList.withIndex()
                                .forEach { (sentenceIndex, sentenceInfo) ->
                                    if (sentenceInfo.sentence.isNotEmpty()
                                        && containsLetterCharacters(sentenceInfo.sentence)
                                    ) {
                                        val newTextDesc = sliceText.buildDesc(
                                            sliceText.sliceNameIndex,
                                            yOneSlice.taskId, sentenceInfo.sentence, "",
                                            "", sentenceInfo.startTime,
                                            sentenceInfo.endTime
                                        )
                                        newTextDesc.setAutoMuxConfig(1, null, null)
                                        newTextDesc.logicChooseType = 1
                                        newTextDesc.logicChooseStatus = 1
                                        newTextDesc.autoMuxBean.roleType = 1
                                        newTextDesc.logicChooseCellIndex = i
                                        sliceText.addTextSlice(newTextDesc)
                                        // The AI range comes only from the first and last
                                        // sentences, checked by list position. If either of them
                                        // fails the letter filter, the matching bound is not set
                                        // for this slice.
                                        if (sentenceIndex == 0) {
                                            sliceText.aiStartIndex =
                                                sentenceInfo.startTime * 1000L
                                        }
                                        if (sentenceIndex == upgradeNarrate.sentenceInfoList.size - 1) {
                                            sliceText.aiEndIndex = sentenceInfo.endTime * 1000L
                                        }
                                    }
                                }
                        }
                    }
                    doReportEventData("intelligence_confirm", "智能转换成功")
                    onProcessSuccess()
                }

                // The base handler runs first. The progress indicator is then ended before failure
                // is reported to the processor.
                override fun onAfterFailure(resultCode: Int, msg: String) {
                    super.onAfterFailure(resultCode, msg)
                    YOneLogger.e(msg)
                    onEndProgress()
                    onProcessFailed(msg)
                }
            },

            )
    }

    /**
     * Events are sent with the editor context, so each report is tied to the current editing
     * session.
     */
    private fun doReportEventData(event: String, behavior: String) {
        PointUtils.send(mEditContext, event, behavior)
    }

    /**
     * Char.isLetter is Unicode-aware, so CJK text passes. Strings of only digits, punctuation or
     * spaces return false, and so does an empty string.
     */
    private fun containsLetterCharacters(input: String): Boolean {
        return input.any { it.isLetter() }
    }

}
