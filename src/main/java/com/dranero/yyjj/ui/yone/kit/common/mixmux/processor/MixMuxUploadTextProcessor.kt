/*
 * Sends the picked mix-mux ranges, sorted by start and with their text, to a narration endpoint,
 * and turns the returned narration into styled captions. The request and its retries run
 * asynchronously, so success or failure is reported from the network callbacks or from the
 * UI-thread caption step, not from process. If the first request fails, a separate repeat endpoint
 * is polled every 3 seconds up to MAX_RETRIES times, with retryCount shared across those calls. On
 * a non-null response, the old captions with origin 0 are replaced by new ones and the remaining
 * usage count is stored on the edit context.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.processor

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.alibaba.fastjson2.JSONArray
import com.alibaba.fastjson2.JSONObject
import com.dranero.yyjj.net.RetrofitRequest
import com.dranero.yyjj.net.config.NoPrintResponseSubscriber
import com.dranero.yyjj.net.config.Subscriber
import com.dranero.yyjj.ui.yone.kit.common.mixmux.vo.MixMuxTextBean
import com.veltatix.base.utils.ThreadUtils
import com.veltatix.base.utils.millisecondsToMicroseconds
import com.veltatix.base.utils.ToastUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.MeicamCaptionClip
import com.veltatix.engine.command.CaptionCommand
import com.veltatix.engine.util.ColorUtil
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YOneTransferCore
import com.zentazo.edit_platform.YoneEditorContext

class MixMuxUploadTextProcessor(val mEditContext: YoneEditorContext) : AbstractProcessor() {
    /**
     * Reset to 0 when the first request fails, raised by each failed repeat request, and checked
     * before every delayed retry.
     */
    private var retryCount = 0
    private val MAX_RETRIES = 3

    override fun process(): String {
        val array = JSONArray()
        // 需要采用排序方式来进行
        // 排序后的数据 再进行提交 进行提交
        val mixMuxAutoClipVOS = mEditContext.mixMuxUIClip.values.toMutableList()
        // Sorting by inPoint means the payload goes out in time order, whatever the map's
        // iteration order is.
        if (mixMuxAutoClipVOS.size > 1) {
            mixMuxAutoClipVOS.sortBy { it.inPoint }
        }
        mixMuxAutoClipVOS.forEach {
            val rangeJson = JSONObject()
            rangeJson["start_time"] = it.inPoint
            rangeJson["end_time"] = it.outPoint
            YOneLogger.e("copyVideoClipToTargetVideoTrack -->2 inPoint:${it.inPoint} outPoint:${it.outPoint}")

            var displayName = it.displayName
            // Ranges with an empty displayName are left out of the payload, so the array can end
            // up empty even when clips exist.
            if (displayName.isNotEmpty()) {
                rangeJson["text"] = it.displayName
                array.add(rangeJson)
            }
        }
        // With nothing to send, the user sees a toast and the processor still reports success
        // rather than failure.
        if (array.isEmpty()) {
            ToastUtils.showShort("未检查到语音，智能文案无法生成")
            onEndProgress()
            onProcessSuccess()
            return processorName()
        }
        YOneLogger.e("MixMuxUploadTextProcessor --> jsonObject=$array")
        val sliceSign = mEditContext.sliceSign
        val slicesList: List<YOneTransferCore.YOneSliceSign.YOneSlice>? = sliceSign.slicesList
        if (!slicesList.isNullOrEmpty()) {
            // The taskId of the first slice's text is what doNet receives and sends as videoId.
            val taskId = slicesList[0].sliceText.taskId
            doNet(array, taskId)
        } else {
            onEndProgress()
            onProcessFailed("")
        }
        return processorName()
    }

    override fun processorName(): String = TAG

    /**
     * The body carries the given id as videoId, the role task id as taskId, and the sorted range
     * list.
     */
    private fun doNet(list: JSONArray, videoId: String) {
        val requestBody = JSONObject()
        requestBody["videoId"] = videoId
        requestBody["taskId"] = mEditContext.roleInfo.roleTaskId
        requestBody["list"] = list
        RetrofitRequest.sendPostRequest("/scenedetect/montage/narrate", requestBody, object : Subscriber<MixMuxTextBean?>() {
            override fun onResult(mixMuxTextBean: MixMuxTextBean?) {
                if (mixMuxTextBean != null) {
                    doAddCaptionAction(mixMuxTextBean)
                } else {
                    onEndProgress()
                    onProcessFailed("")
                }
            }

            // A failed first request resets the counter and moves to the repeat endpoint, which is
            // sent only the videoId.
            override fun onAfterFailure(resultCode: Int, msg: String) {
                super.onAfterFailure(resultCode, msg)
                YOneLogger.e("MixMuxUploadTextProcessor -->  do get net is error= $msg")
                retryCount = 0
                retryWithDelay(videoId)
            }
        })
    }

    /**
     * The check runs on the main looper 3000 ms after scheduling, so each retry waits 3 seconds
     * before it is sent.
     */
    private fun retryWithDelay(videoId: String) {
        Handler(Looper.getMainLooper()).postDelayed({
            if (retryCount < MAX_RETRIES) {
                doRepeatGetTxt(videoId)
            } else {
                onEndProgress()
                onProcessFailed("")
            }
        }, 3000)
    }

    override fun calculateProgressTotal(): Int = 100

    /**
     * Trace after the first request fails: repeat 1 fails and the count becomes 1, repeat 2 fails
     * and it becomes 2, repeat 3 fails and it becomes 3, which is not below 3, so the processor
     * fails with that message. That is at most three repeat calls.
     */
    private fun doRepeatGetTxt(videoId: String) {
        val requestBody = JSONObject()
        requestBody["videoId"] = videoId
        RetrofitRequest.sendPostRequest(
            "/scenedetect/montage/narrate/repeat",
            requestBody,
            object : NoPrintResponseSubscriber<MixMuxTextBean?>() {
                override fun onResult(mixMuxTextBean: MixMuxTextBean?) {
                    if (mixMuxTextBean != null) {
                        retryCount = 0
                        doAddCaptionAction(mixMuxTextBean)
                    } else {
                        onEndProgress()
                        onProcessFailed("")
                    }
                }

                override fun onAfterFailure(resultCode: Int, msg: String) {
                    super.onAfterFailure(resultCode, msg)
                    YOneLogger.e("MixMuxUploadTextProcessor -->  do get net is error= $msg")
                    retryCount++
                    if (retryCount < MAX_RETRIES) {
                        retryWithDelay(videoId)
                    } else {
                        onEndProgress()
                        onProcessFailed(msg)
                    }
                }
            })
    }

    /**
     * All timeline changes run on the UI thread, and success is reported only after every caption
     * has been added.
     */
    private fun doAddCaptionAction(mixMuxTextBean: MixMuxTextBean) {
        // 进行 删除之前的字幕 更新新的字幕数据
        ThreadUtils.runOnUiThread {
            val textList = mixMuxTextBean.montageNarrateInfo
            // Old captions are removed only when narration came back, so an empty or null list
            // keeps the current captions.
            if (!textList.isNullOrEmpty()) {
                applyRemoveCaption()
            }
            textList?.forEach {
                if (it.content != null && it.startTime != null && it.endTime != null) {
                    val totalDuration = mEditContext.coreTimeLine.duration
                    // Times arrive in milliseconds and become microseconds. For example, 12,500 ms
                    // becomes 12,500,000 µs, which is cut to 10,000,000 if that is the timeline
                    // duration, and a negative start is raised to 0.
                    var endTime = it.endTime.millisecondsToMicroseconds()
                    var startTime = it.startTime.millisecondsToMicroseconds()
                    if (endTime > totalDuration) {
                        endTime = totalDuration
                    }
                    if (startTime < 0) {
                        startTime = 0
                    }
                    // The content is wrapped in quote marks with a space inside each one.
                    val lable = "\" ${it.content} \""
                    val caption = mEditContext.editorEngine.addCaption(lable, startTime, endTime, true, 0, true)
                    if (caption != null) {
                        // Marking the caption with type caption and origin 0 is what lets a later
                        // applyRemoveCaption find and remove it.
                        caption.cutTxtIndex = caption.index
                        caption.type = "caption"
                        caption.origin = 0
                        this@MixMuxUploadTextProcessor.applyCaptionStyle(caption)
                        this@MixMuxUploadTextProcessor.mEditContext.txtSign.addCaptionClip(caption, false)
                    }
                    YOneLogger.e("MixMuxUploadTextProcessor --> content=$lable  startTime=$startTime  endTime=$endTime")
                }
            }
            // Set even when the list is empty, so the usable count always follows surplusNum from
            // the response.
            mEditContext.setMixMuxCanUsedCount(mixMuxTextBean.surplusNum)
            onEndProgress()
            onProcessSuccess()
        }
    }

    /**
     * Copies the bold, italic, underline, colour and font of the current text style onto the
     * caption, and sets its scale and outline width to fixed values.
     */
    private fun applyCaptionStyle(curCaption: MeicamCaptionClip) {
        // Captions from doAddCaptionAction have type caption, so they take the shared
        // captionStyle; only the txt type uses a per-caption style.
        val currentStyle: YOneTransferCore.YOneTxtStyle = if ("txt" == curCaption.type) {
            mEditContext.txtCaption.getTxtStyle(curCaption)
        } else {
            mEditContext.txtCaption.captionStyle
        }
        val typeId = mEditContext.txtCaption.txtBoxStyleId
        YOneLogger.e("${curCaption}------applyCaptionStyle------------curCaption:$typeId")
        curCaption.styleId = mEditContext.txtCaption.txtBoxStyleId
        val editorEngine = mEditContext.editorEngine
        //1.2 加粗
        if (currentStyle.bold > 0) {
            editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, curCaption.isBold, currentStyle.bold > 0)
        } else {
            editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_BOLD, false, currentStyle.bold > 0)
        }
        //1.3 描边
        CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_X, 1.1f)
        CaptionCommand.setParam(curCaption, CaptionCommand.PARAM_SCALE_Y, 1.1f)
        // Scale is set directly to 1.1 on both axes, while the outline width goes through
        // changeCaptionParam from its old value to 6.6 whatever the style says.
        val oldwidht = curCaption.outlineWidth
        YOneLogger.e("${curCaption}------2-------cx------------oldwidht:$oldwidht")
        editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_OUTLINE_WIDTH, oldwidht, 6.6f)
        //1.4 斜体
        if (currentStyle.italitic > 0) {
            editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, curCaption.isItalic, currentStyle.italitic > 0)
        } else {
            editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_ITALIC, false, currentStyle.italitic > 0)
        }
        //1.5 下划线
        if (currentStyle.underline > 0) {
            editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_UNDERLINE,
                curCaption.isUnderLine, currentStyle.underline > 0
            )
        } else {
            editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_IS_UNDERLINE,
                false, currentStyle.underline > 0
            )
        }
        // 2.2 颜色
        if (currentStyle.color != 0) {
            // A colour of 0 leaves the text colour as it is; any other value is turned into a hex
            // string and back before it is applied.
            val color = ColorUtil.intColorToHexString(currentStyle.color)
            if (!TextUtils.isEmpty(color)) {
                val oldTextColor = curCaption.textColor
                val textColor = ColorUtil.stringColorToColor(color)
                editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_TEXT_COLOR, oldTextColor, textColor)
            }
        }
        // 2.3 字体
        if (currentStyle.fontPath != null && currentStyle.fontPath.isNotEmpty()) {
            val newFontPath: String = currentStyle.fontPath
            val oldFontPath = curCaption.fontPath
            mEditContext.editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_FONT_PATH, oldFontPath, newFontPath)
        } else {
            // With no font path in the style, both the old and the new font path are passed as
            // empty strings.
            mEditContext.editorEngine.changeCaptionParam(curCaption, CaptionCommand.PARAM_FONT_PATH, "", "")
        }
    }

    /**
     * Progress moves once for each removed caption and once for each entry checked by removeAll.
     * For example, 2 origin-0 captions out of 5 give 7 steps.
     */
    private fun applyRemoveCaption() {
        try {
            val captionMergeVoList = mEditContext.txtSign.allCaptionClips.filter { it.origin == 0 }
            captionMergeVoList.forEach {
                mEditContext.editorEngine.removeCaption(it)
                onLogicProgress()
            }
            // The engine removal above does not drop the entries from txtSign's list, so the same
            // origin-0 clips are filtered out of it here.
            mEditContext.txtSign.allCaptionClips.removeAll {
                onLogicProgress()
                it.origin == 0
            }
        } catch (e: Exception) {
            YOneLogger.e(" ----$TAG applyRemoveCaption --> e= $e")
        }
    }

    /**
     * Progress calls from this class go through this one helper.
     */
    private fun onLogicProgress() {
        onProgress()
    }

    companion object {
        const val TAG = "mix-mux-upload-text"
    }
}
