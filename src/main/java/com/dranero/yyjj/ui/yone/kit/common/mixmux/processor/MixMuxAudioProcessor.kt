/*
 * Uploads the edit's pre-rendered audio for subtitle recognition, then turns the recognized
 * utterances into caption descriptors on one slice that spans the whole timeline. process() either
 * reports success at once when an MMKV flag is set, or makes sure the role sort directory exists
 * and starts the upload. Both the upload and each poll hand a non-null response to
 * doAddCaptionAction. A response with no result schedules another poll 5 s later on the main
 * looper, and retryCount and taskId are shared between the upload, the polls and the retry dialog.
 * Failures end progress and report through the base processor callbacks.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.processor

import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper

import com.alibaba.fastjson2.JSONObject
import com.dranero.yyjj.net.RetrofitRequest
import com.dranero.yyjj.net.config.Subscriber
import com.dranero.yyjj.ui.yone.kit.vo.UploadConvertBean
import com.dranero.yyjj.ui.yone.util.parseInt
import com.dranero.yyjj.ui.yone.util.toRoleInfoList
import com.veltatix.base.utils.CoroutineUtils
import com.veltatix.base.utils.closeDialogSafely
import com.veltatix.base.utils.microsecondsToMilliseconds
import com.veltatix.base.utils.microsecondsToSeconds
import com.veltatix.base.utils.millisecondsToMicroseconds
import com.veltatix.base.utils.ToastUtils
import com.veltatix.base.utils.YOneLogger
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YOneTransferCore
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.util.MMKVS
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent
import com.zentazo.lib_base.eventBus.YOnePostResultDlg
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO

import java.io.File

import org.greenrobot.eventbus.EventBus

/**
 * All editing state read and rebuilt here (slices, roles, timeline, engine, transfer core) is
 * reached through mEditContext.
 */
class MixMuxAudioProcessor(val mEditContext: YoneEditorContext) : AbstractProcessor() {

    /**
     * Counts polls that came back empty or failed. It is reset to zero when the upload fails after
     * a taskId exists, when the dialog's retry button is pressed, and after a result has been
     * applied.
     */
    private var retryCount: Int = 0
    private val MAX_RETRIES = 10
    /**
     * Nothing is put into this Bundle in this class; it is passed as is to onProcessMessage.
     */
    private val mBundle = Bundle()

    /**
     * Empty until doAddCaptionAction stores the server's task id. Whether it is empty decides if
     * an upload failure fails the processor or falls back to polling, and if the dialog's retry
     * can poll.
     */
    private var taskId: String = ""

    companion object {
        const val MMKV_KEY_RETRY_MIX_MUX_PROCESSOR = "MMKV_KEY_RETRY_MIX_MUX_PROCESSOR"

        const val TAG = "mix-mux-audio-processor"
    }

    override fun process(): String {
        try {
            // Defaults to false. When it is true the upload and caption building are skipped
            // entirely and the processor reports success straight away.
            val needRetryMixMux: Boolean = MMKVS.getMmkv().decodeBool(MMKV_KEY_RETRY_MIX_MUX_PROCESSOR, false)

            if (needRetryMixMux) {
                onProcessMessage(mBundle)
                onEndProgress()
                onProcessSuccess()
                return processorName()
            }

            val roleSortRootPath = File(mEditContext.roleInfo.roleSortPath)
            if (!roleSortRootPath.exists()) {
                roleSortRootPath.mkdirs()
            }

            // The audio is taken from transferCore.preAudioPath; its existence is not checked
            // before upload.
            val preAudioFile = File(mEditContext.transferCore.preAudioPath)

            // doNet only starts the request, so process() returns its name before success or
            // failure is reported from the callbacks.
            doNet(preAudioFile)

        } catch (ex: Exception) {
            YOneLogger.e("---- ${TAG} process -->  error= $ex")
            onEndProgress()
            onProcessFailed("音频文件处理异常")
        }

        return processorName()
    }

    override fun processorName(): String {
        return TAG
    }

    private fun callProcess(percent: Int) {
        // The instance hashCode identifies this processor to the progress handle.
        if (this.getProgressHandle() != null) {
            this.getProgressHandle().sendProgress(hashCode(), percent)
        }
    }

    /**
     * 请求网络提交任务
     */
    private fun doNet(files: File) {
        val api: String = "/scenedetect/montage/upload"
        val datas = HashMap<String, Any>()
        RetrofitRequest.sendFileRequest(api, files, datas, { current, total ->
            val percent = (current.toFloat() / total * 50).toInt() + 49
            callProcess(percent)
        }, object : Subscriber<UploadConvertBean>() {
            override fun onResult(it: UploadConvertBean?) {
                if (it != null) {
                    doAddCaptionAction(it)
                } else {
                    YOneLogger.e("MixMuxAudioProcessor --> $api response is null")
                    onEndProgress()
                    onProcessFailed("")
                }
            }

            override fun onAfterFailure(resultCode: Int, msg: String) {
                super.onAfterFailure(resultCode, msg)
                YOneLogger.e("----${javaClass.name}  error --> ${msg}  resultCode:${resultCode}")
                // Without a taskId there is nothing to poll, so the processor fails. Otherwise
                // polling restarts from a zero count.
                if (taskId.isEmpty()) {
                    onProcessMessage(mBundle)
                    onEndProgress()
                    onProcessFailed(msg)
                } else {
                    retryCount = 0
                    retryWithDelay(taskId)
                }
            }
        })
    }

    /**
     * Polls once after 5000 ms until MAX_RETRIES is reached, then asks the user whether to retry.
     */
    private fun retryWithDelay(taskId: String) {
        // A new main-looper Handler is used per call, and retryCount is read when the delay fires,
        // not when it is posted.
        Handler(Looper.getMainLooper()).postDelayed({
            // Polls reach this else only through doAddCaptionAction's no-result path: after ten
            // consecutive empty results retryCount is 10, so the dialog is shown instead of
            // another poll.
            if (retryCount < MAX_RETRIES) {
                doRepeatGetTxt(taskId)
            } else {
                //展示重试弹框
                showErrorTip()
            }
        }, 5 * 1000L)
    }

    /**
     * The dialog is not shown here; an event carrying the listener is posted on the default
     * EventBus for a subscriber to display. The left button just closes it; the right button
     * restarts polling.
     */
    private fun showErrorTip() {
        val listener: YOnePostResultDlg.YoneTipDialogClickListener = object : YOnePostResultDlg.YoneTipDialogClickListener {
            override fun onLeftClick(dialog: Dialog) {
                dialog.dismiss()
                dialog.closeDialogSafely()

            }

            override fun onRightClick(dialog: Dialog) {
                dialog.dismiss()
                // Checks the taskId field, not a parameter, so it uses the latest id stored by
                // doAddCaptionAction.
                if (taskId.isNotEmpty()) {
                    retryCount = 0
                    retryWithDelay(taskId)
                } else {
                    dialog.closeDialogSafely()
                    ToastUtils.showLong("状态异常请重试")
                }
            }
        }
        val event = YOneEventMsgEvent.buildTextBtnWithLeftBtn("字幕识别失败，是否重新识别", "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, listener)
        EventBus.getDefault().post(event)
    }

    private fun doRepeatGetTxt(taskId: String) {
        val api = "/scenedetect/montage/subtitle"

        val params = JSONObject()
        // The task id goes in the JSON body under task_id.
        params["task_id"] = taskId

        RetrofitRequest.sendPostRequest(api, params, object : Subscriber<UploadConvertBean>() {
            override fun onResult(it: UploadConvertBean?) {
                if (it != null) {
                    doAddCaptionAction(it)
                } else {
                    YOneLogger.e("MixMuxAudioProcessor --> $api response is null 字幕实体响应为空结")
                    onEndProgress()
                    onProcessFailed("")
                }
            }

            override fun onAfterFailure(resultCode: Int, msg: String) {
                super.onAfterFailure(resultCode, msg)
                YOneLogger.e("${TAG} -->  do get net is error= ${msg}")

                // Failures share the counter with empty results. Reaching MAX_RETRIES here fails
                // the processor directly rather than showing the dialog.
                retryCount++
                if (retryCount < MAX_RETRIES) {
                    retryWithDelay(taskId)
                } else {
                    onEndProgress()
                    onProcessFailed(msg)
                }
            }
        })

    }

    /**
     * Rebuilds the slice and role state from a recognition response, or schedules the next poll
     * when the result is not ready yet.
     */
    private fun doAddCaptionAction(responseBean: UploadConvertBean) {
        // All existing slices are cleared and one slice from 0 to the timeline duration is
        // created. The duration is in microseconds, as later conversions show.
        mEditContext.sliceSign.clearAll()
        val slice = mEditContext.sliceSign.addYOneSlice()
        slice.sliceStartIndex = 0
        slice.sliceEndIndex = mEditContext.coreTimeLine.duration
        mEditContext.sliceSign.slicesList.add(slice)

        // Stored before the result check so that later polls, upload failures and the dialog can
        // reuse the id.
        taskId = responseBean.taskId
        slice.taskId = responseBean.taskId
        val roleInfo = mEditContext.roleInfo
        roleInfo.taskId = responseBean.taskId
        mEditContext.transferCore.setCurrentSurplusNum(responseBean.getPointSurplusNum())

        if (responseBean.result != null) {
            if (responseBean.roleList != null) {
                // Roles are ordered by numeric id, with non-numeric ids placed last, e.g.
                // "10","2","x" becomes "2","10","x".
                val roleInfoList = responseBean.roleList.sortedBy { it.roleId.toIntOrNull() ?: Int.MAX_VALUE }
                roleInfo.roleInfos.clear()
                for (role in roleInfoList) {
                    val roleInfoBean = roleInfo.addRole(role.roleId)
                    val kids = role.dialogInfoList
                    val roleInfoDescList = kids.toRoleInfoList(roleInfo)
                    roleInfoBean.dialogInfoList = roleInfoDescList
                }
                val maxInt = roleInfoList.map { it.roleId.parseInt() }.maxOrNull()
                // Appends one role after the highest id, e.g. ids 1 and 2 add role "3". Silent
                // segments are later attached to it.
                roleInfo.addRole("${(maxInt ?: 0) + 1}")
            }
            val farResultBean = responseBean.result
            if (farResultBean != null && farResultBean.resp != null) {
                val textSlice = slice.sliceText
                val farResultRespBean = farResultBean.resp
                // maxIndex includes the appended role. With roles 1, 2 and 3, silent descriptors
                // get role "3" on track 2.
                val maxInt: Int? = roleInfo.roleInfos.map { it.roleId.parseInt() }.maxOrNull()
                val maxIndex = maxInt ?: 0
                if (farResultRespBean != null) {
                    // perSpeakerSelect groups caption descriptors by speaker. spearId ends as the
                    // last speaker whose utterance had roleType 1. filter lists distinct speakers
                    // in order of first appearance.
                    val perSpeakerSelect = HashMap<String, MutableList<YOneTransferCore.YOneAITextDesc>>()
                    var spearId = ""
                    var filter = arrayListOf<String>()

                    // Utterance times are compared with clip out points converted to milliseconds,
                    // so lastEndTime is in milliseconds.
                    var lastEndTime = 0L
                    farResultRespBean.utterances.forEachIndexed { index, x ->
                        if (index == 0) {
                            if (x.start_time > 0) {
                                lastEndTime = 0L
                            }
                        }

                        val deltaTime = x.start_time - lastEndTime
                        if (lastEndTime >= 0L) {
                            // A gap of more than 2000 ms before an utterance is filled with silent
                            // descriptors.
                            if (deltaTime > 2000) {

                                // 空白区间内首个被跨过的片段出点处先切出一段无对话片段
                                for (j in 0 until (mEditContext.editorEngine.getVideoTrack(0)?.clipCount ?: 0)) {
                                    val videoClip = mEditContext.editorEngine.getVideoTrack(0)?.getVideoClip(j)
                                    if (videoClip != null) {
                                        val outPointms = videoClip.outPoint.microsecondsToMilliseconds()
                                        if (x.start_time > outPointms && lastEndTime < outPointms) {
                                            val eptyDescNoDiolog = textSlice.buildDesc(textSlice.sliceNameIndex, responseBean.taskId, "", "", "", lastEndTime, outPointms)
                                            eptyDescNoDiolog.trackIndex = maxIndex - 1
                                            eptyDescNoDiolog.attachRoleInfo(maxIndex.toString())
                                            textSlice.addTextSlice(eptyDescNoDiolog)
                                            lastEndTime = outPointms

                                            break
                                        }
                                    }
                                }

                                // Covers whatever remains of the gap after any split.
                                val eptyDescNoDiolog = textSlice.buildDesc(textSlice.sliceNameIndex, responseBean.taskId, "", "", "", lastEndTime, x.start_time)
                                eptyDescNoDiolog.trackIndex = maxIndex - 1
                                eptyDescNoDiolog.attachRoleInfo(maxIndex.toString())
                                textSlice.addTextSlice(eptyDescNoDiolog)
                                YOneLogger.e("MixMuxAudioProcessor --> 当前添加的无对话片段1 ---> trackIndex=${eptyDescNoDiolog.trackIndex} start_time=${eptyDescNoDiolog.start_time} end_time=${eptyDescNoDiolog.end_time}")
                            }
                        }
                        val autoCaptionDesc = textSlice.buildDesc(textSlice.sliceNameIndex, responseBean.taskId, x.text, "", "", x.start_time, x.end_time)
                        autoCaptionDesc.setAutoMuxConfig(x.roleType, x.additions.speaker, x.event)
                        autoCaptionDesc.apply {
                            setAutoMuxSpeaker(x.additions.speaker)
                            // Speaker ids are 1-based while tracks are 0-based, so speaker "2"
                            // goes on track 1.
                            trackIndex = x.additions.speaker.parseInt() - 1
                            val perCaptionList = perSpeakerSelect[x.additions.speaker]
                            // Appends to the speaker's list, or creates the list with this
                            // descriptor when the speaker is new.
                            perCaptionList?.add(autoCaptionDesc) ?: kotlin.run {
                                perSpeakerSelect[x.additions.speaker] = arrayListOf<YOneTransferCore.YOneAITextDesc>().apply {
                                    add(autoCaptionDesc)
                                }
                            }

                            attachRoleInfo(x.additions.speaker)
                            if (x.roleType == 1) {
                                spearId = x.additions.speaker
                                textSlice.addAutoMux(autoCaptionDesc)
                            }
                            if (!filter.contains(x.additions.speaker)) {
                                filter.add(x.additions.speaker)
                            }
                            textSlice.addTextSlice(autoCaptionDesc)
                            // The role info gets its own descriptor with the same text and times,
                            // built with index 0.
                            roleInfo.addTextSlice(roleInfo.buildDesc(0, responseBean.taskId, x.text, "", "", x.start_time, x.end_time))
                            // Advanced after every utterance so that the next gap is measured from
                            // this end.
                            lastEndTime = x.end_time
                        }
                    }

                    // Adds a closing silent descriptor when more than 2 s are left, e.g. a
                    // duration of 60,000,000 µs with the last end at 55,000 ms fills
                    // 55,000..60,000 ms.
                    if (lastEndTime.millisecondsToMicroseconds() < mEditContext.coreTimeLine.duration && (mEditContext.coreTimeLine.duration - lastEndTime.millisecondsToMicroseconds()).microsecondsToSeconds() > 2) {
                        //最后一段兜底空语句
                        val eptyDescNoDiolog = textSlice.buildDesc(textSlice.sliceNameIndex, responseBean.taskId, "", "", "", lastEndTime, mEditContext.coreTimeLine.duration.microsecondsToMilliseconds())
                        eptyDescNoDiolog.trackIndex = maxIndex - 1
                        eptyDescNoDiolog.attachRoleInfo(maxIndex.toString())
                        textSlice.addTextSlice(eptyDescNoDiolog)
                    }

                    // Hands the grouped captions, the auto-mux speaker and the speaker list to the
                    // text slice once all utterances are processed.
                    textSlice.setAutoMuxData(spearId, filter, perSpeakerSelect)
                    textSlice.totalText = farResultRespBean.text
                    roleInfo.totalText = farResultRespBean.text
                }

                onEndProgress()
                onProcessSuccess()

            } else {
                // When a result has no resp, the whole timeline becomes a single silent descriptor
                // on role "1", track 0.
                val eptyDescNoDiolog = slice.sliceText.buildDesc(slice.sliceText.sliceNameIndex, responseBean.taskId, "", "", "", 0, mEditContext.coreTimeLine.duration.microsecondsToMilliseconds())
                eptyDescNoDiolog.trackIndex = 0
                eptyDescNoDiolog.attachRoleInfo("1")
                slice.sliceText.addTextSlice(eptyDescNoDiolog)
                YOneLogger.e("MixMuxAudioProcessor --> 当前添加的无对话片段2 ---> trackIndex=${eptyDescNoDiolog.trackIndex} start_time=${eptyDescNoDiolog.start_time} end_time=${eptyDescNoDiolog.end_time}")
                onEndProgress()
                onProcessSuccess()
            }

            // Resets the counter so that later polling starts fresh.
            retryCount = 0
        } else {
            // No result yet: the count rises and the next poll is scheduled; the tenth consecutive
            // empty result leads to the retry dialog.
            retryCount++

            val id = responseBean.taskId
            retryWithDelay(id)
        }
    }


}
