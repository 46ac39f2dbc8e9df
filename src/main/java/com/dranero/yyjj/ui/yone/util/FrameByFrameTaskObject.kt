/*
 * Reshapes the first video track of the current timeline in one pass. An audio clip of the main
 * clip's file is placed on a new audio track and the video clip is muted. The track is then cut at
 * fixed intervals, and each piece is shortened and given a random speed. Finally the new audio's
 * speed is set to match the new timeline length. doFrameByFrameBupTask builds the cut points and
 * launches processVideoTask on a shared main-thread scope, which runs these steps in that order
 * and calls the caller's runnable at the end; progress runs from 0 to 50 during cutting and from
 * 50 to 100 during speed changes.
 */
package com.dranero.yyjj.ui.yone.util

import com.dranero.yyjj.config.LocalDataKeyConfig
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.MeicamAudioClip
import com.veltatix.engine.bean.MeicamAudioTrack
import com.veltatix.engine.bean.MeicamVideoClip
import com.veltatix.engine.bean.MeicamVideoTrack
import com.veltatix.engine.command.AudioCommand
import com.veltatix.engine.command.AudioTrackCommand
import com.veltatix.engine.command.TimelineCommand
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.util.MMKVS
import java.util.ArrayList
import java.util.Random
import kotlin.math.min
import kotlinx.coroutines.CompletableJob
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object FrameByFrameTaskObject {
    /**
     * Runs only when the editor is in type_auto_ex mode or frameByFrame is 1; otherwise it logs
     * and returns without calling runnable. It returns right after launching, so runnable and
     * progressListener are invoked later on the main thread.
     */
    @JvmStatic
    fun doFrameByFrameBupTask(
        editContext: YoneEditorContext, runnable: Runnable,
        progressListener: ProgressListener?
    ) {
        // 提取条件检查
        if (!editContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_auto_ex) 
            && editContext.aiOptConfig.frameByFrame != 1
        ) {
            YOneLogger.e("条件不满足，退出方法：当前模式或自动去重功能未启用")
            return
        }

        // 初始化分割时间列表
        val splitTimeList = ArrayList<Long>()
        val mmkvSplitTimeMs = MMKVS.mmkv.decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_MS)
        // A missing timeline gives duration 0, which yields no cut points at all.
        val duration = editContext.coreTimeLine?.duration ?: 0L

        // The stored interval is multiplied by 1000, and a stored 0 means 25000; for example, a
        // stored 10 gives 10000.
        val splitTimeMs = if (mmkvSplitTimeMs == 0) 25000L else mmkvSplitTimeMs * 1000L
        YOneLogger.e("初始化分割时间列表，视频总时长: $duration, 配置间隔: $splitTimeMs")

        // 生成分割时间列表
        generateSplitTimeList(duration, splitTimeMs, splitTimeList)

        // 使用协程执行视频处理任务
        uiScope.launch {
            YOneLogger.e("--- 开始处理视频任务 ---")
            processVideoTask(editContext, duration, splitTimeList, runnable, progressListener)
        }
    }

    // 生成分割时间列表
    private fun generateSplitTimeList(duration: Long, splitTimeMs: Long, splitTimeList: ArrayList<Long>) {
        var currentSplitTime: Long = 0
        while (currentSplitTime < duration) {
            splitTimeList.add(
                splitTimeMs.let {
                    currentSplitTime += it
                    currentSplitTime
                })
        }
    }

    // 协程执行视频处理
    private suspend fun processVideoTask(
        editContext: YoneEditorContext,
        duration: Long,
        splitTimeList: List<Long>,
        runnable: Runnable,
        progressListener: ProgressListener?
    ) {
        // Returns early without calling runnable when either the new audio track or the first
        // video clip is missing.
        val (newAudioTrack, mainVideoTrack, mainVideoClip) = prepareAudioTrackAndVideoClip(editContext)

        if (newAudioTrack == null || mainVideoClip == null) {
            YOneLogger.e("准备音轨或视频剪辑失败，退出")
            return
        }

        // 获取帧提取间隔并按时间列表分割
        val mmkvFrameExtraction = retrieveFrameExtraction()
        processSplits(splitTimeList, mainVideoTrack, progressListener)

        // 裁剪切片并设置随机速度
        applySpeedToClips(mainVideoTrack, mainVideoTrack.clipCount, mmkvFrameExtraction, progressListener)

        // 调整新音轨的速度
        adjustAudioSpeed(editContext, newAudioTrack, duration)

        // 完成处理后调用回调
        runnable.run()
        YOneLogger.e("--- 处理完成 ---")
    }

    // 添加新音轨并返回相关剪辑
    private fun prepareAudioTrackAndVideoClip(editContext: YoneEditorContext): Triple<MeicamAudioTrack?, MeicamVideoTrack, MeicamVideoClip?> {
        // The audio track is appended before the clip check, so it stays on the timeline even when
        // the later checks fail.
        val newAudioTrack = TimelineCommand.appendAudioTrack(editContext.editorEngine.currentTimeline)
        val mainVideoTrack = editContext.editorEngine.getVideoTrack(0)
        val mainVideoClip = mainVideoTrack.getVideoClip(0)

        if (newAudioTrack != null && mainVideoClip != null) {
            YOneLogger.e("添加新音轨，设置音频参数")
            // The audio clip starts at position 0, plays the main clip's file and spans the main
            // track's whole duration.
            val meicamAudioClip: MeicamAudioClip? = mainVideoTrack.duration.let {
                AudioTrackCommand.addAudioClip(newAudioTrack, mainVideoClip.filePath, 0, 0, it)
            }

            if (meicamAudioClip != null) {
                setAudioClipParams(meicamAudioClip, mainVideoClip.filePath)
                // Muting the video clip leaves the new audio clip as the only source of its sound.
                mainVideoClip.volume = 0.0f
            } else {
                YOneLogger.e("meicamAudioClip 为 null")
            }
        } else {
            YOneLogger.e("newAudioTrack 或 mainVideoClip 为 null")
        }

        return Triple(newAudioTrack, mainVideoTrack, mainVideoClip)
    }

    // 设置音轨参数
    private fun setAudioClipParams(meicamAudioClip: MeicamAudioClip, filePath: String) {
        val info = NvsStreamingContext.getInstance().getAVFileInfo(filePath)
        // originalDuration is set only when the file info could be read.
        info?.duration?.let { meicamAudioClip.originalDuration = it }
        AudioCommand.setParam(meicamAudioClip, AudioCommand.PARAM_AUDIO_TYPE, 4)
        AudioCommand.setParam(meicamAudioClip, AudioCommand.PARAM_DRAW_TEXT, "origin audio")
    }

    // 获取 MMKV 中的帧提取间隔
    private fun retrieveFrameExtraction(): Long {
        val mmkv: Int = MMKVS.mmkv.decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_FRAME_EXTRACTION)
        // Non-positive stored values fall back to 30, so the result is 30000 by default;
        // applySpeedToClips removes this amount from each piece's out point.
        val mmkvFrameExtraction = if (mmkv <= 0) 30 else mmkv
        return mmkvFrameExtraction * 1000L
    }

    // 顺序执行分割
    private suspend fun processSplits(
        splitTimeList: List<Long>,
        mainVideoTrack: MeicamVideoTrack,
        progressListener: ProgressListener?
    ) {
        val totalSplits = splitTimeList.size
        for ((index, splitTime) in splitTimeList.withIndex()) {
            try {
                performSplitOperation(mainVideoTrack, splitTime)
                // Maps cutting onto the first half of the bar with integer math: with 3 points the
                // updates are 16, 33 and 50. With no points the loop never runs, so the division
                // by zero is never reached.
                val progress = (index + 1) * 100 / totalSplits / 2
                progressListener?.onProgressUpdate(progress)
            } catch (e: Exception) {
                YOneLogger.e("分割失败：时间点=$splitTime, 错误信息=${e.message}")
            }
            // This sits outside the try, so a cancellation from cancelAllTask ends the loop here
            // instead of being logged as a failed cut; the pause also lets the main thread run
            // between cuts.
            delay(100)
        }
    }

    // 实际分割操作
    private suspend fun performSplitOperation(mainVideoTrack: MeicamVideoTrack, splitTime: Long) {
        // Always cuts the last clip, because each earlier point has already been split off and the
        // remainder sits at the end of the track.
        mainVideoTrack.splitVideoClip(mainVideoTrack.clipCount - 1, splitTime)
        // A missing clip throws here, and processSplits catches and logs it.
        val meicamVideoClip: MeicamVideoClip = mainVideoTrack.getVideoClip(mainVideoTrack.clipCount - 1)!!

        meicamVideoClip.let {
            setClipSpeed(it, 1.0)
            it.updateInAndOutPoint()
        }
    }

    // 设置切片速度
    private fun setClipSpeed(clip: MeicamVideoClip, speed: Double) {
        clip.setSpeed(speed, true)
    }

    // 协程分批处理剪辑
    private suspend fun applySpeedToClips(
        mainVideoTrack: MeicamVideoTrack,
        clipCount: Int,
        mmkvFrameExtraction: Long,
        progressListener: ProgressListener?
    ) {
        val batchSize = 5 // 每批处理的任务数量
        val totalTasks = clipCount
        val random = Random()
        val speedRanges: Pair<Double, Double> = retrieveSpeedBounds() // 获取速度范围

        for (i in 0 until clipCount step batchSize) {
            val end = min(i + batchSize, clipCount)

            // 批量处理剪辑
            for (j in i until end) {
                val clip = mainVideoTrack.getVideoClip(j)
                // Each clip longer than mmkvFrameExtraction loses that much from its out point
                // before its speed changes.
                if (clip.getTrimOut() - mmkvFrameExtraction > clip.getTrimIn()) {
                    clip.setTrimOut(clip.getTrimOut() - mmkvFrameExtraction, true)
                }
                // The speed is uniform in [first, second): with the default bounds, a nextDouble
                // of 0.25 gives 0.5 + 1.0 * 0.25 = 0.75.
                val randomSpeed = speedRanges.first + (speedRanges.second - speedRanges.first) * random.nextDouble()
                clip.setSpeed(randomSpeed, true)
            }

            // 更新进度信息
            val progress = min(end.toDouble(), totalTasks.toDouble()) * 100 / totalTasks
            progressListener?.onProgressUpdate(min(progress.toInt() / 2 + 50, 100))

            delay(50) // 设置批处理间隔
        }
    }

    // 获取速度范围
    private fun retrieveSpeedBounds(): Pair<Double, Double> {
        val rangeString = MMKVS.mmkv.decodeString(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_RANDOM)
        return if (!rangeString.isNullOrEmpty()) {
            // The stored string must hold at least two comma-separated numbers with the lower
            // bound first; any further values are ignored.
            val speeds = rangeString.split(",").map { it.toDouble() }
            speeds[0] to speeds[1]
        } else {
            0.5 to 1.5 // 默认速度范围
        }
    }

    // 更新入点和出点
    private suspend fun updateClipPoints(mainVideoTrack: MeicamVideoTrack, clip: MeicamVideoClip, startIndex: Int) {
        for (i in startIndex until mainVideoTrack.clipCount) {
            mainVideoTrack.getVideoClip(i).updateInAndOutPoint()
        }
    }

    // 调整新音轨的音频速度
    private suspend fun adjustAudioSpeed(editContext: YoneEditorContext, newAudioTrack: MeicamAudioTrack?, duration: Long) {
        if (newAudioTrack != null) {
            val newAudioClip = newAudioTrack.getAudioClip(0)
            if (newAudioClip != null) {
                newAudioClip.volume = 1.0f

                val newDuration = editContext.coreTimeLine.duration
                // This is the ratio of the timeline length before and after reshaping, so the
                // audio spans the new length: 60000 before and 40000 after gives a speed of 1.5.
                val speedS = duration.toDouble() / newDuration
                newAudioClip.setSpeed(speedS, false)

                YOneLogger.e("新音轨速度调整完成: 原时长=$duration, 新时长=$newDuration, speedS=$speedS")
            } else {
                YOneLogger.e("新音轨音频片段为 null")
            }
        } else {
            YOneLogger.e("新音轨为 null")
        }
    }

    // 协程作用域
    private val job: CompletableJob = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + job)

    // 取消所有协程任务
    fun cancelAllTask() {
        try {
            job.cancelChildren()  // 取消整个协程作用域中的所有子任务，作用域留着给下次用
        } catch (e: Exception) {
            YOneLogger.e(e)
        }
    }
}
