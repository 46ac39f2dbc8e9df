/*
 * Merges a multi-clip edit into one video file by compiling the whole core timeline, then points
 * the editor at a new timeline built from that file. process() skips compiling when there is one
 * split clip whose source duration matches the timeline at millisecond level. Otherwise it
 * registers the observer and launches a coroutine that clears the old middle file and picks the
 * output height and path on IO, then starts the compile on Main. The observer's callbacks finish
 * the job: completion stores the output as middle file 1 and rebuilds the timeline, while error or
 * cancel deletes output and reports failure. Apart from an error callback of type 0, each of these
 * outcomes calls doRelease so the observer stops receiving callbacks.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.processor

import android.text.TextUtils
import com.dranero.yyjj.config.LocalDataKeyConfig
import com.dranero.yyjj.ui.yone.kit.common.mixmux.toVideoPlusSplitVOList
import com.dranero.yyjj.utils.point.PointUtils
import com.meicam.sdk.NvsRational
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.veltatix.base.bean.MediaData
import com.veltatix.base.utils.FileUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.base.utils.millisecondsToMicroseconds
import com.veltatix.engine.EditorEngine
import com.veltatix.engine.EngineCallbackManager
import com.veltatix.engine.observer.EngineCallbackObserver
import com.veltatix.engine.util.EngineErrorTools
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.YoneMultiEditorContext
import com.zentazo.edit_platform.util.MMKVS
import java.io.File
import java.util.ArrayList
import java.util.Hashtable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MixMuxVideoMergeProcessor : AbstractProcessor {
    val mEditContext: YoneEditorContext

    constructor(mEditContext: YoneEditorContext) : super() {
        this.mEditContext = mEditContext
        // The secondary constructor body runs after all property initializers, so the zero
        // initializer of COMPILE_FLAGS does not overwrite the value set here.
        getCompileFlagsConfig()
    }

    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    //合成压缩视频存放地址
    lateinit var mVideoSavePath: String

    /**
     * Passed to compileTimeline; set in the constructor and gains its lowest bit after a compile
     * error.
     */
    var COMPILE_FLAGS: Int = 0

    /**
     * Read by the observer's isActive(); doRelease sets it to false.
     */
    var isCallbackIsActive: Boolean = true

    override fun process(): String {
        // Single-clip shortcut: the first source becomes the editor source and the processor
        // succeeds at once, with no compile and no observer registration.
        if ((mEditContext as YoneMultiEditorContext).toVideoPlusSplitVOList().size == 1){
            if (areEqualAtMillisecondLevel(mEditContext.sourceList.first().duration.millisecondsToMicroseconds(), mEditContext.coreTimeLine.duration)){
                mEditContext.setEditorSource(mEditContext.sourceList.first())
                doRelease()
                onProcessSuccess()
                YOneLogger.e("--- mix-mux-video-merge --- before----compile-- video just have one that run onProcessSuccess function")
                return processorName()
            }
        }
        // Registered before the compile starts so that progress, completion and error callbacks
        // reach this processor.
        EngineCallbackManager.get().registerCallbackObserver(observer)
        scope.launch {
            //first compile before export
            var customHeight = 1080
            withContext(Dispatchers.IO) {
                //delete compile path
                val middleFilePath = mEditContext.supply.getMiddleFilePath(1)
                if (!TextUtils.isEmpty(middleFilePath)) {
                    val file = File(middleFilePath!!)
                    if (file.exists()) {
                        YOneLogger.e(
                            "--- mix-mux-video-merge --- before----compile--delete compile mVideoSavePath:$middleFilePath"
                        )
                        file.delete()
                    }
                }
                customHeight = EditorEngine.getInstance().getCustomHeight(1080, mEditContext.editorEngine.makeRatio)
                // Must be set before the compile starts, because the completion and error
                // callbacks read it.
                mVideoSavePath = mEditContext.transferCore.preCompilePath
                YOneLogger.e("--- mix-mux-video-merge --- compile--first compile mVideoSavePath:$mVideoSavePath")
            }
            withContext(Dispatchers.Main) {
                // Compiles from time 0 to the full timeline duration, at custom resolution grade
                // with the height computed on IO.
                mEditContext.editorEngine.compileTimeline(
                    mEditContext.coreTimeLine,
                    0,
                    mEditContext.coreTimeLine.duration,
                    mVideoSavePath,
                    NvsStreamingContext.COMPILE_VIDEO_RESOLUTION_GRADE_CUSTOM,
                    customHeight,
                    2,
                    COMPILE_FLAGS,
                    compileConfig
                )
                YOneLogger.e("---  混剪视频合并时间记录 --- 开始: ${System.currentTimeMillis()}")
            }
        }
        return processorName()
    }


    override fun processorName(): String = TAG
    private fun doRelease() {
        isCallbackIsActive = false
        //unregister compile callback
        EngineCallbackManager.get().unregisterCallbackObserver(observer)
    }


    private val observer: EngineCallbackObserver = object : EngineCallbackObserver() {

        override fun isActive(): Boolean {
            return isCallbackIsActive
        }

        override fun onCompileProgress(nvsTimeline: NvsTimeline, progress: Int) {
            // Progress is keyed by this processor's hashCode; nothing is sent when progressHandle
            // is null.
            progressHandle?.sendProgress(this@MixMuxVideoMergeProcessor.hashCode(), progress)
        }

        // Only logs; the result is handled in onCompileCompleted.
        override fun onCompileFinished(nvsTimeline: NvsTimeline) {
            YOneLogger.e("--- mix-mux-video-merge --- compile--onCompileFinished")
        }


        override fun onCompileError(errorType: Int, stringInfo: String, flags: Int) {
            // Error type 0 returns here without cleanup or doRelease, so the observer stays
            // registered.
            if (errorType == 0) {
                return
            }
            //delete compile path when compile error
            val middleFilePath = mEditContext.supply.getMiddleFilePath(1)
            if (!TextUtils.isEmpty(middleFilePath)) {
                val file = File(middleFilePath!!)
                if (file.exists()) {
                    YOneLogger.e("--- mix-mux-video-merge --- compile error---1--delete compile mVideoSavePath:$middleFilePath")
                    file.delete()
                }
            } else {
                val file = File(mVideoSavePath)
                if (file.exists()) {
                    YOneLogger.e("--- mix-mux-video-merge --- compile error--0---delete compile mVideoSavePath:$mVideoSavePath")
                    file.delete()
                }
            }
            // Falls back to the numeric error type when the table has no message; the text is used
            // only in the log.
            var desc = EngineErrorTools.CompileErrorMsg[errorType]
            if (desc == null) {
                desc = "" + errorType
            }
            // Sets the lowest bit so that any later compile with these flags carries it.
            COMPILE_FLAGS = COMPILE_FLAGS or 1
            //callback to client compile error
            doReportEventData("MixMuxCompositing", "高燃混剪-视频合成失败")
            YOneLogger.e("--- mix-mux-video-merge ---  yone-export-processor --- first compile error desc------errorType:$desc-----info:$stringInfo--------flags:$flags")
            onProcessFailed("")
            doRelease()
        }


        override fun onCompileCompleted(nvsTimeline: NvsTimeline, isCompileByCancel: Boolean) {
            YOneLogger.e("--- mix-mux-video-merge --- compile--first compile completed--iscancel:$isCompileByCancel")
            // A compile that was not cancelled is the success path; a cancelled one is reported as
            // a failure in the else branch.
            if (!isCompileByCancel) {
                onProcessStart()
                val stickerCaptionTrackList = mEditContext.coreTimeLine.stickerCaptionTrackList
                YOneLogger.e("--- mix-mux-video-merge --- ---pre-------restoreCaption----:${stickerCaptionTrackList.size}")
                // Recording the output as middle file 1 lets the next process() call delete it
                // before compiling again.
                mEditContext.supply.setMiddleFile(1, mVideoSavePath)

                val mediaDatas = ArrayList<MediaData>()

                // If the file info cannot be read, the list stays empty, the editor source is
                // unchanged and the new timeline is built from no media.
                val mediaData = getMediaData(mVideoSavePath)
                if (mediaData != null) {
                    mediaDatas.add(mediaData)
                    mEditContext.setEditorSource(mediaData)
                }
                val newTimeline = mEditContext.editorEngine.createTimeline(mediaDatas)
                YOneLogger.e("--- mix-mux-video-merge --- compile-- onCompileCompleted mVideoSavePath:$mVideoSavePath")
                mEditContext.editorEngine.currentTimeline = newTimeline
                // Both the context's engine and the engine singleton are switched, so either one
                // sees the merged timeline.
                EditorEngine.getInstance().currentTimeline = newTimeline
                // 重新创建当前时间线完成
                doReportEventData("MixMuxCompositing", "高燃混剪-视频合成成功")
                doRelease()
                onProcessSuccess()
                YOneLogger.e("---  混剪视频合并时间记录 --- 结束: ${System.currentTimeMillis()}")
            } else {
                doReportEventData("MixMuxCompositing", "高燃混剪-视频合成失败-合成被取消")
                onProcessFailed("")
                doRelease()
            }
        }


        // Intentionally empty; failures are handled in onCompileError.
        override fun onCompileFailed(nvsTimeline: NvsTimeline) {
        }
    }

    /**
     * 获取多媒体数据源信息
     *
     * @param path 多媒体文件路径
     * @return 多媒体数据源信息类
     */

    private fun getMediaData(path: String?): MediaData? {
        // Returns null for a null or empty path, or when getAVFileInfo gives no info.
        if (path == null || TextUtils.isEmpty(path)) {
            return null
        }
        val mediaData = MediaData()
        mediaData.path = path
        val info = NvsStreamingContext.getInstance().getAVFileInfo(path)
            ?: return null

        //设置显示文件名称
        mediaData.displayName = FileUtils.getFileName(path)

        //文件类型：1为视频
        mediaData.type = 1
        //媒体时长Duration
        mediaData.duration = info.duration / 1000
        return mediaData
    }


    //高设置
    private fun getCompileFlagsConfig() {

        val mPhoneIsHeight: Boolean =
            MMKVS.getMmkv().decodeBool(LocalDataKeyConfig.MMKV_PHONE_IS_HEIGHT)

        // Base flags; the lowest bit is added when the phone is not marked high-end or the CPU
        // level is below 1.
        COMPILE_FLAGS = 2336

        val deviceCpuLevel = NvsStreamingContext.getInstance().getDeviceCpuLevel()
        if (!mPhoneIsHeight || deviceCpuLevel < 1) {
            COMPILE_FLAGS =
                COMPILE_FLAGS or 1
        }
    }

    /**
     * Builds a new table on every read, so the device check is repeated each time the compile
     * starts.
     */
    internal val compileConfig: Hashtable<String, Any>
        get() {

            val mPhoneIsHeight: Boolean =
                MMKVS.getMmkv().decodeBool(LocalDataKeyConfig.MMKV_PHONE_IS_HEIGHT)

            val compileConfig = Hashtable<String, Any>(2)
            compileConfig["fps"] =
                NvsRational(30, 1)
            compileConfig["encorder color transfer"] =
                "none"
            // The software encoder preset below is added under the same condition that sets the
            // lowest bit in getCompileFlagsConfig.
            compileConfig["encorder profile"] = 2

            //判断是否是高端机，非高端机使用软编码预设。
            val deviceCpuLevel = NvsStreamingContext.getInstance().getDeviceCpuLevel()
            if (!mPhoneIsHeight || deviceCpuLevel < 1) {
                compileConfig["software encorder preset"] =
                    "faster"
            }
            return compileConfig
        }

    /**
     * 上报合成数据
     * @param event
     * @param behavior
     */
    private fun doReportEventData(event: String, behavior: String) {
        // 上报使用 API
        PointUtils.send(mEditContext, event, behavior)
    }

    /**
     * 判断两个长整型时间戳在毫秒级别是否相等
     * 通过将两个时间戳转换为毫秒并比较结果实现
     *
     * @param value1 第一个时间戳
     * @param value2 第二个时间戳
     * @return 如果两个时间戳转换为毫秒级别后相等，则返回true，否则返回false
     */
    private fun areEqualAtMillisecondLevel(value1: Long, value2: Long): Boolean{
        val divisor = 1000L
        // Integer division truncates, e.g. 10,000,000 and 10,000,999 both give 10,000 and count as
        // equal, while 9,999,999 and 10,000,000 give 9,999 and 10,000 and do not.
        return value1 / divisor == value2 / divisor
    }

    companion object {
        /**
         * Returned by processorName() from every path through process().
         */
        const val TAG = "mix-mux-video-merge"
    }
}
