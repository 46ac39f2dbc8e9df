/*
 * Exports the core timeline's audio to a preset audio path as one step of a processor pipeline,
 * reporting progress, success or failure through the AbstractProcessor hooks. process registers a
 * callback observer with the engine and deletes any old file at middle file path 2. It then
 * computes a custom height on an IO thread and starts compileTimeline on the main thread. The
 * observer's compile callbacks end the step, and on error or completion doRelease deactivates and
 * unregisters the observer.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.processor

import android.text.TextUtils
import com.dranero.yyjj.config.LocalDataKeyConfig
import com.dranero.yyjj.utils.point.PointUtils
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.veltatix.base.bean.MediaData
import com.veltatix.base.utils.CoroutineUtils
import com.veltatix.base.utils.FileUtils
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

class MixMuxAudioExportProcessor(val mEditContext: YoneEditorContext) : AbstractProcessor() {
    companion object {
        const val TAG = "mix-mux-audio-export-processor"
    }

    private var mAudioSavePath: String? = null
    /**
     * Returned by the observer's isActive and cleared in doRelease, so the observer stops
     * reporting itself active once the compile has ended.
     */
    var isCallbackIsActive = true
    /**
     * Set in init by getCompileFlagsConfig, so it already holds a value when process passes it to
     * compileTimeline.
     */
    private var COMPILE_FLAGS  = 0
    init {
        getCompileFlagsConfig()
    }
    override fun processorName(): String {
        return TAG
    }

    override fun process(): String {
        // Registered before the compile starts so no callback from it is missed; only doRelease
        // removes it.
        EngineCallbackManager.get().registerCallbackObserver(observer)
        val videoSavePath = mEditContext.supply.getMiddleFilePath(2)
        if (!TextUtils.isEmpty(videoSavePath)) {
            val editMVideoFile = File(videoSavePath)
            if (editMVideoFile.exists()) {
                YOneLogger.e("--- mix-mux-video-merge --- before----compile--delete compile mVideoSavePath:$videoSavePath")
                editMVideoFile.delete()
            }
        }
        // The height is computed off the main thread from the resolution and the ratio, and the
        // compile is started in the main-thread result block with that height.
        CoroutineUtils.executeIOThenMainResult({
            return@executeIOThenMainResult EditorEngine.getInstance().getCustomHeight(
                mEditContext.transferCore.resolution, mEditContext.editorEngine.makeRatio)
        }, { height ->
            mAudioSavePath = mEditContext.transferCore.preAudioPath
            YOneLogger.e("--- mix-mux-video-merge --- compile--first compile mAudioSavePath:${mAudioSavePath}")
            // Compiles the whole timeline, from 0 to its duration, to the audio path at the custom
            // resolution grade with the computed height and the encoder settings from
            // getCompileConfig.
            mEditContext.editorEngine.compileTimeline(mEditContext.coreTimeLine, 0, mEditContext.coreTimeLine.duration, mAudioSavePath, NvsStreamingContext.COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM, height, 2, COMPILE_FLAGS, getCompileConfig())
            YOneLogger.e("---  混剪时间记录 --- 开始: ${System.currentTimeMillis()}")
        })
        return processorName()
    }

    private val observer: EngineCallbackObserver = object : EngineCallbackObserver() {

        override fun isActive(): Boolean {
            return isCallbackIsActive
        }

        override fun onCompileProgress(nvsTimeline: NvsTimeline, progress: Int) {
            // Progress is forwarded only when a progress handle is set, tagged with the observer's
            // own hashCode.
            if (progressHandle != null) {
                progressHandle.sendProgress(
                    hashCode(),
                    progress
                )
            }
        }

        override fun onCompileFinished(nvsTimeline: NvsTimeline) {
            YOneLogger.e("--- mix-mux-video-merge --- compile--onCompileFinished")
        }

        override fun onCompileError(errorType: Int, info: String, flags: Int) {
            // An error type of 0 returns at once, so nothing is deleted or reported and the
            // observer stays registered.
            if (errorType == 0) {
                return
            }
            // Deletes the partial audio output written by this compile when its path is set.
            val videoSavePath = mAudioSavePath
            if (!TextUtils.isEmpty(videoSavePath)) {
                val file = File(videoSavePath)
                if (file.exists()) {
                    YOneLogger.e("--- mix-mux-video-merge --- compile error---1--delete compile mVideoSavePath:$videoSavePath")
                    file.delete()
                }
            } else {
                val file = File(mAudioSavePath)
                if (file.exists()) {
                    YOneLogger.e("--- mix-mux-video-merge --- compile error--0---delete compile mVideoSavePath:$mAudioSavePath")
                    file.delete()
                }
            }

            // Falls back to the error code as text when no message is mapped, so an unmapped type
            // 7 gives "7".
            var desc = EngineErrorTools.CompileErrorMsg.get(errorType)
            if (desc == null) {
                desc = "" + errorType
            }
            // ORs bit 1 into this instance's flags, which are only read by the compileTimeline
            // call in process.
            COMPILE_FLAGS = COMPILE_FLAGS or 1
            YOneLogger.e("--- mix-mux-video-merge ---  yone-export-processor --- first compile error desc------errorType:${desc}-----info:${info}--------flags:${flags}")
            onProcessFailed("")
            doRelease()
        }

        override fun onCompileCompleted(nvsTimeline: NvsTimeline, iscancel: Boolean) {
            YOneLogger.e("--- mix-mux-video-merge --- compile--first compile completed--iscancel:${iscancel}")
            // A normal completion unregisters the observer before signalling success, while a
            // cancelled one reports an event and fails the step.
            if (!iscancel) {
                onProcessStart()
                doRelease()
                onProcessSuccess()
                YOneLogger.e("---  混剪时间记录 --- 结束: ${System.currentTimeMillis()}")
            } else {
                doReportEventData("MixMuxCompositing", "高燃混剪-音频提取失败-合成被取消")
                onProcessFailed("")
                doRelease()
            }
        }

        override fun onCompileFailed(nvsTimeline: NvsTimeline) {
        }

    }

    private fun doRelease() {
        isCallbackIsActive = false
        EngineCallbackManager.get().unregisterCallbackObserver(observer)
    }

    /**
     * Returns null for a null or empty path or when the engine gives no file info; otherwise the
     * engine duration is divided by 1000, so 5000000 becomes 5000.
     */
    private fun getMediaData(path: String?): MediaData? {
        if (path == null || TextUtils.isEmpty(path)) {
            return null
        }
        val mediaData = MediaData()
        mediaData.path = path
        val aVFileInfo = NvsStreamingContext.getInstance()
            .getAVFileInfo(path) ?: return null
        mediaData.displayName = FileUtils.getFileName(path)
        mediaData.type = 1
        mediaData.duration = (aVFileInfo.duration / 1000)
        return mediaData
    }

    /**
     * 根据机型配置与设备CPU等级设置合成标志
     */
    private fun getCompileFlagsConfig() {
        val isPhoneIsHeight = MMKVS.getMmkv().decodeBool(LocalDataKeyConfig.MMKV_PHONE_IS_HEIGHT)
        COMPILE_FLAGS = 8
        val deviceCpuLevel = NvsStreamingContext.getInstance().deviceCpuLevel
        // Flags start at 8 and gain bit 1 when the stored setting is false or the CPU level is
        // below 1, giving 9; otherwise they stay 8.
        if (!isPhoneIsHeight || deviceCpuLevel < 1) {
            COMPILE_FLAGS = COMPILE_FLAGS or 1
        }
    }

    /**
     * Builds the encoder table with audio bitrate 44000 and the mp3 encoder, and adds a faster
     * software preset under the same check as getCompileFlagsConfig; unlike the flags, it reads
     * the stored setting on each call.
     */
    private fun getCompileConfig(): Hashtable<String, Any> {
        val isPhoneIsHeight = MMKVS.getMmkv().decodeBool(LocalDataKeyConfig.MMKV_PHONE_IS_HEIGHT)
        val config = Hashtable<String, Any>(2).apply {
            put("audio bitrate", 44000)
            put("audio encoder name", "mp3")
        }
        val deviceCpuLevel = NvsStreamingContext.getInstance().deviceCpuLevel
        if (!isPhoneIsHeight || deviceCpuLevel < 1){
            config["software encorder preset"] = "faster"
        }
        return config
    }

    /**
     * 上传事件包
     * @param event String
     * @param behavior String
     */
    private fun doReportEventData(event: String, behavior: String) {
        // Sends the event and behavior strings with the editor context through PointUtils.
        PointUtils.send(mEditContext, event , behavior)
    }
}
