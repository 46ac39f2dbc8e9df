/*
 * Extracts the editor's core timeline into an audio file with the engine, uploads that file, and
 * rebuilds the slice list and its sentence entries from the server's fragments. process registers
 * an engine observer, clears the stale middle file, works out a custom height on an IO thread and
 * then starts the compile on the main thread. From then on, only the observer callbacks move the
 * flow forward: a completed compile starts the upload, while a cancel or error ends in failure.
 * The upload reports progress from 49 to 99, and doRelease deactivates and unregisters the
 * observer before the success path and each failure path completes.
 */
package com.dranero.yyjj.ui.yone.kit.common.choose

import android.os.Bundle
import android.text.TextUtils
import com.dranero.yyjj.config.LocalDataKeyConfig
import com.dranero.yyjj.net.RetrofitRequest
import com.dranero.yyjj.net.config.NoPrintResponseSubscriber
import com.dranero.yyjj.ui.yone.kit.vo.UpgradeIntelligenceUploadVo
import com.dranero.yyjj.utils.point.PointUtils
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.veltatix.base.utils.CoroutineUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.EditorEngine
import com.veltatix.engine.EngineCallbackManager
import com.veltatix.engine.observer.EngineCallbackObserver
import com.veltatix.engine.util.EngineErrorTools
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.util.MMKVS
import java.io.File
import java.util.Hashtable
import java.util.HashMap

/**
 * 进阶-智能合成/智能剪接 流程
 * step1：混合音频
 * step2：上传音频，进度49-99
 * step3：接口返回后生成分段与句子
 */
class ChooseWiselyAtWillProcessor(
    private val mEditContext: YoneEditorContext, mSourcePath: String
) : AbstractProcessor() {

    private val TAG = "sb-auto-mux-processor"
    fun getMEditContext(): YoneEditorContext {
        return mEditContext
    }
    /**
     * Engine compile flags: set to 8 in init, with bit 1 added on weaker devices; a compile error
     * also ORs in bit 1.
     */
    private var COMPILE_FLAGS = 0

    override fun processorName(): String {
        return TAG
    }

    /**
     * Empty until the main-thread compile block fills it from transferCore; the completion and
     * error callbacks read it.
     */
    private var mAudioSavePath = ""

    override fun process(): String {
        // Registered before any compile starts so that every callback for this run reaches the
        // observer; doRelease undoes it.
        EngineCallbackManager.get().registerCallbackObserver(observer)
        // Deletes any existing file at middle path index 2 so the run starts without an old
        // output; an empty path skips the check.
        var middleFilePath = mEditContext.supply.getMiddleFilePath(2)
        if (!TextUtils.isEmpty(middleFilePath)) {
            val file = File(middleFilePath)
            if (file.exists()) {
                YOneLogger.e("--- $TAG --- before----compile--delete compile mVideoSavePath:${middleFilePath}")
                file.delete()
            }
        }
        // The height lookup runs off the main thread, and the compile starts in the main-thread
        // result block with that height.
        CoroutineUtils.executeIOThenMainResult({
            EditorEngine.getInstance().getCustomHeight(
                mEditContext.transferCore.resolution,
                mEditContext.editorEngine.makeRatio
            )
        }) { h ->
            mAudioSavePath = mEditContext.transferCore.preAudioPath
            YOneLogger.e("--- $TAG --- compile--first compile mAudioSavePath:$mAudioSavePath")
            // Compiles the whole timeline, from 0 to its duration, into mAudioSavePath at the
            // custom resolution grade with the computed height, the current flags and
            // compileConfig.
            mEditContext.editorEngine.compileTimeline(
                mEditContext.coreTimeLine,
                0,
                mEditContext.coreTimeLine.duration,
                mAudioSavePath,
                NvsStreamingContext.COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM,
                h,
                2,
                COMPILE_FLAGS,
                compileConfig
            )
        }
        // Returns at once; the outcome arrives later through the observer and the upload
        // subscriber.
        return processorName()
    }

    /**
     * Reads the getter only for its side effect. Initializers run in declaration order, so
     * COMPILE_FLAGS = 0 has already run and cannot overwrite the value set here.
     */
    init {
        compileFlagsConfig
    }

    /**
     * Once isActive turns false, the observer reports itself inactive; it is then removed from the
     * callback manager.
     */
    private fun doRelease() {
        isCallbackIsActive = false
        EngineCallbackManager.get().unregisterCallbackObserver(observer)
    }

    /**
     * Builds a new map on every read, asking for an mp3 audio encoder at bitrate 44000. It adds
     * the "faster" software preset under the same low-end test as compileFlagsConfig.
     */
    private val compileConfig: Hashtable<String, Any>
        get() {
            val isPhoneIsHeight = MMKVS.getMmkv().decodeBool(LocalDataKeyConfig.MMKV_PHONE_IS_HEIGHT)
            val extraMap = Hashtable<String, Any>(2)
            extraMap["audio bitrate"] = 44000
            extraMap["audio encoder name"] =
                "mp3"
            val deviceCpuLevel = NvsStreamingContext.getInstance().deviceCpuLevel
            if (!isPhoneIsHeight || deviceCpuLevel < 1) {
                extraMap["software encorder preset"] =
                    "faster"
            }
            return extraMap
        }
    /**
     * Stays true from construction until doRelease; the observer's isActive returns it.
     */
    private var isCallbackIsActive = true
    private val observer: EngineCallbackObserver =
        object : EngineCallbackObserver() {
            override fun isActive(): Boolean {
                return isCallbackIsActive
            }

            override fun onCompileProgress(nvsTimeline: NvsTimeline, progress: Int) {
                // Sent under the processor's hashCode(), the same id that callProcess uses.
                progressHandle?.sendProgress(this@ChooseWiselyAtWillProcessor.hashCode(), progress)
            }

            override fun onCompileFinished(nvsTimeline: NvsTimeline) {
                YOneLogger.e("--- $TAG --- compile--onCompileFinished")
            }

            // If the compile was not cancelled, the finished audio file goes to doNet. If it was
            // cancelled, the code reports an analytics event, releases the observer and fails with
            // an empty message.
            override fun onCompileCompleted(nvsTimeline: NvsTimeline, iscancel: Boolean) {
                YOneLogger.e("--- $TAG --- compile--first compile completed--iscancel:$iscancel")
                if (!iscancel) {
                    val file = File(mAudioSavePath)
                    doNet(file)
                }else{
                    val event="进阶版智能短剧解说-音频提取失败-合成被取消"
                    doReportEventData("MixMuxCompositing", event)
                    doRelease()
                    onProcessFailed("")
                }
            }

            // Does nothing; failure handling lives in onCompileError for a nonzero errorType.
            override fun onCompileFailed(nvsTimeline: NvsTimeline) {}
            override fun onCompileError(
                errorType: Int,
                stringInfo: String,
                flags: Int
            ) {
                if (errorType == 0) {
                    //没有错误信息
                    return
                }
                // When the middle path for index 2 is set, that file is deleted; otherwise the
                // audio output at mAudioSavePath is.
                val filePath = mEditContext.supply.getMiddleFilePath(2)
                if (!TextUtils.isEmpty(filePath)) {
                    val file = File(filePath)
                    if (file.exists()) {
                        YOneLogger.e("--- $TAG --- compile error---1--delete compile mVideoSavePath:${filePath}")
                        file.delete()
                    }
                } else {
                    val file = File(mAudioSavePath)
                    if (file.exists()) {
                        YOneLogger.e("--- $TAG --- compile error--0---delete compile mVideoSavePath:${mAudioSavePath}")
                        file.delete()
                    }
                }
                val errorDesc = EngineErrorTools.CompileErrorMsg.get(errorType)
                // Elvis binds looser than +, so this reads errorDesc ?: ("" + errorType); an
                // unknown errorType 7 logs as "7". The value is used only in the log line.
                val errorCode = errorDesc ?: "" + errorType
                COMPILE_FLAGS =
                    COMPILE_FLAGS or 1
                YOneLogger.e("--- $TAG ---  yone-export-processor --- first compile error desc------errorType:$errorCode-----info:$stringInfo--------flags:$flags")
                // Unlike the cancel path, this reports the failure before releasing the observer.
                onProcessFailed("")
                doRelease()
            }
        }

    /**
     * Sends the event name and behavior text to PointUtils together with the editor context.
     */
    private fun doReportEventData(event: String, behavior: String) {
        PointUtils.send(
            mEditContext, event,
            behavior
        )
    }

    /**
     * A Unit-typed getter used only to set COMPILE_FLAGS. The base is 8, and bit 1 is added when
     * the stored phone flag is false or the CPU level is below 1; for example, CPU level 0 gives
     * 9.
     */
    private val compileFlagsConfig: Unit
        get() {
            val isPhoneIsHeight = MMKVS.getMmkv().decodeBool(LocalDataKeyConfig.MMKV_PHONE_IS_HEIGHT)
            COMPILE_FLAGS = 8
            val deviceCpuLevel = NvsStreamingContext.getInstance().deviceCpuLevel
            if (!isPhoneIsHeight || deviceCpuLevel < 1) {
                COMPILE_FLAGS = COMPILE_FLAGS or 1
            }
        }

    /**
     * Uploads the audio file with an empty parameter map. Progress maps the sent fraction onto
     * 0..50 and adds 49, so half sent gives 25 and reports 74, and all sent reports 99.
     */
    private fun doNet(target: File) {
        RetrofitRequest.sendFileRequest(
            "/scenedetect/upgrade/intelligence/upload", target, HashMap<String, Any>(), { current: Long, total: Long ->
                val per = ((current / total.toFloat()) * 50).toInt()
                callProcess(49 + per)
            }, object : NoPrintResponseSubscriber<UpgradeIntelligenceUploadVo>() {
                // The progress dialog is hidden first. A null body or an empty fragment list fails
                // with the no-dialogue message after releasing the observer.
                override fun onResult(uploadConvertBeans: UpgradeIntelligenceUploadVo?) {
                    //成功隐藏百分比弹窗
                    onEndProgress()
                    if (uploadConvertBeans == null) {
                        doRelease()
                        onProcessFailed("视频未检测到对话内容")
                        return
                    }
                    // The task id is stored before the fragment check, so it is kept even when the
                    // call then fails.
                    getMEditContext().roleInfo
                        .taskId = uploadConvertBeans.taskId
                    if (uploadConvertBeans.fragmentInfoList == null || uploadConvertBeans.fragmentInfoList.isEmpty()) {
                        doRelease()
                        onProcessFailed("视频未检测到对话内容")
                    } else {
                        val sliceSign = getMEditContext().sliceSign
                        val list = sliceSign.slicesList
                        // Clears both the slice list and aiTextsList only when slicesList is not
                        // null, before the response is added.
                        list?.let {
                            it.clear()
                            sliceSign.aiTextsList.clear()
                        }
                        //段落
                        for ((index, uploadConvertBean) in uploadConvertBeans.fragmentInfoList.withIndex()) {
                            val yOneSlice = sliceSign.addYOneSlice()
                            // Combines the response taskId with the list size read before adding,
                            // so the first slice uses 0 and the second uses 1.
                            yOneSlice.taskId= uploadConvertBeans.taskId+list!!.size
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
                                // Records which fragment this sentence came from, as the
                                // fragment's position in the response.
                                desc.logicChooseCellIndex = index
                                // setAutoMuxConfig above saw the status that buildDesc left. This
                                // line applies the response status instead: status 2 gives role
                                // type 1, and any other status gives 0.
                                desc.autoMuxBean.setRoleType(if (desc.logicChooseStatus == 2) 1 else 0)
                                sliceText.addTextSlice(desc)
                                // The slice's AI range runs from the first dialog's start to the
                                // last dialog's end, times 1000; start 3 and end 8 give 3000 and
                                // 8000. A single dialog sets both ends, and an empty dialog list
                                // sets neither.
                                if (j == 0) {
                                    sliceText.aiStartIndex = dialog.startTime * 1000
                                }
                                if (j == uploadConvertBean.dialogInfoList.size - 1) {
                                    sliceText.aiEndIndex = dialog.endTime * 1000
                                }
                            }
                        }
                        // Releases the observer before signalling, then sends an empty message
                        // bundle and reports success.
                        doRelease()
                        onProcessMessage(Bundle())
                        onProcessSuccess()
                    }
                }

                // Releases the observer, sends an empty message and hides the progress dialog,
                // then fails with the server's message.
                override fun onAfterFailure(resultCode: Int, msg: String) {
                    super.onAfterFailure(resultCode, msg)
                    doRelease()
                    onProcessMessage(Bundle())
                    onEndProgress()
                    onProcessFailed(msg)
                }
            })
    }

    /**
     * Uses hashCode() as the progress id, the same id the compile progress callback uses.
     */
    private fun callProcess(progress: Int) {
        progressHandle?.sendProgress(hashCode(), progress)
    }
}
