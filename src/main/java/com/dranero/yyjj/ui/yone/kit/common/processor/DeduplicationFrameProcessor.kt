/*
 * Cuts the main video track into fixed-length clips, trims a slice off the end of each clip and
 * gives each its own random speed, then retimes the original sound so it still spans the shortened
 * timeline. calculateProgressTotal must run first, because it fills splitTimeList with the cut
 * timestamps that process reads, and it returns the number of progress steps. process returns its
 * name at once and does the editing in a coroutine on the main-thread scope. Before any cut, it
 * moves the main clip's sound to a new audio track so that the audio stays one continuous clip.
 * Settings come from MMKV keys, and the outcome is reported through onProcessSuccess or
 * onProcessFailed.
 */
package com.dranero.yyjj.ui.yone.kit.common.processor

import com.dranero.yyjj.config.LocalDataKeyConfig
import com.meicam.sdk.NvsStreamingContext
import com.veltatix.base.utils.ToastUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.EditorEngine
import com.veltatix.engine.bean.MeicamTimeline
import com.veltatix.engine.bean.MeicamVideoClip
import com.veltatix.engine.bean.MeicamVideoTrack
import com.veltatix.engine.command.AudioCommand
import com.veltatix.engine.command.AudioTrackCommand
import com.veltatix.engine.command.TimelineCommand
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.util.MMKVS
import java.util.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 逐帧去重
 * [1]
 *  随机速度  每个片段独立随机
 * [2]
 *  去帧  根据传过来的参数拆分
 */
class DeduplicationFrameProcessor(
    val editContext: YoneEditorContext,
) :
    AbstractProcessor() {

    companion object {
        const val TAG = "deduplication-frame-by-frame"
    }

    /**
     * One generator shared by every clip's speed draw, so clips within one run get independent
     * speeds.
     */
    internal val random = Random()
    /**
     * Progress step count, overwritten by calculateProgressTotal.
     */
    private var totalCount = 100

    //剪切点时间戳
    private val splitTimeList: MutableList<Long> = mutableListOf()

    private val job = Job()
    /**
     * A main-dispatcher scope tied to job. The async blocks started inside it inherit this
     * dispatcher, so their bodies run on the main thread one after another as each is awaited.
     */
    private val uiScope = CoroutineScope(Dispatchers.Main + job)

    override fun process(): String {
        val editContext = editContext
        if (editContext == null) {
            ToastUtils.showLong("状态异常，请重试")
            onEndProgress()
            onProcessFailed("状态异常，请重试")
            return processorName()
        }
        // Runs only for the auto_ex editor or when frameByFrame is 1. Otherwise it finishes as a
        // success without touching the timeline.
        if (!editContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_auto_ex) && editContext.aiOptConfig.frameByFrame != 1) {
            onEndProgress()
            onProcessSuccess()
            return processorName()
        }
        // Counts progress calls and is only logged.
        var curCount = 0
        uiScope.launch {
            YOneLogger.e("--- 记录时间 ${processorName()} --> start ")
            // Sets how much is cut from each clip's end. A value of 0 or an unset key keeps the
            // 30000 default below.
            val frameExtraction = MMKVS.getMmkv()
                .decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_FRAME_EXTRACTION)
            val speedStr = MMKVS.getMmkv()
                .decodeString(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_RANDOM)

            var lowerBound = 1.0
            var upperBound = 1.0
            if (!speedStr.isNullOrBlank()) {
                // Expects "lower,upper": "0.8,1.2" gives bounds 0.8 and 1.2. Trailing empty pieces
                // are dropped before indexing.
                val speeds = speedStr.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                lowerBound = speeds[0].toDouble()
                upperBound = speeds[1].toDouble()
            }
            // Captured before any cut, trim or speed change, because the audio retiming later
            // divides it by the new duration.
            val videoDuration = editContext.coreTimeLine.duration

            // 把主片段的原声放到新音轨上，并将视频片段静音
            val newAudioTrack = TimelineCommand.appendAudioTrack(
                editContext.editorEngine.currentTimeline
            )
            val mainVideoTrack: MeicamVideoTrack = editContext.editorEngine.getVideoTrack(0)
            val mainVideoClip = mainVideoTrack.getVideoClip(0)
            if (newAudioTrack != null && mainVideoClip != null) {
                // Puts the main clip's file on the new track from position 0, with the main
                // track's duration as the last argument, so the sound keeps its original timing
                // until it is retimed.
                val audioClip = AudioTrackCommand.addAudioClip(
                    newAudioTrack,
                    mainVideoClip.filePath,
                    0,
                    0,
                    mainVideoTrack.duration
                )
                if (audioClip != null) {
                    val fileInfo =
                        NvsStreamingContext.getInstance().getAVFileInfo(audioClip.filePath)
                    if (fileInfo != null) {
                        // When the file can be read, its real length becomes the clip's original
                        // duration.
                        audioClip.originalDuration = fileInfo.duration
                    }
                    AudioCommand.setParam(
                        audioClip, AudioCommand.PARAM_AUDIO_TYPE,
                        4
                    )
                    AudioCommand.setParam(
                        audioClip, AudioCommand.PARAM_DRAW_TEXT,
                        "origin audio"
                    )
                    // The video is silenced only after the audio copy exists, so the sound is kept
                    // if the audio clip could not be added.
                    mainVideoClip.setVolume(0f)
                } else {
                    YOneLogger.e("---${processorName()}auto---speed-------meicamAudioClip is null")
                }
            } else {
                YOneLogger.e("---${processorName()}auto---speed-------newAudioTrack is null or mainVideoClip is null")
            }

            // 初始裁剪剪辑
            for (s in splitTimeList) {
                // Each cut is made on the last clip, because every earlier timestamp has already
                // split off what lies before it. The timestamps ascend, since
                // calculateProgressTotal builds them one step at a time.
                val splitJob =
                    async { mainVideoTrack.splitVideoClip(mainVideoTrack.clipCount - 1, s) }
                splitJob.await()
                withContext(Dispatchers.Main) {
                    //执行成功  更新进度
                    onLogicProgress()
                    curCount++
                }
            }

            val clipCount = mainVideoTrack.clipCount
            // The per-clip end trim in timeline units. A frameExtraction of 40 gives 40000.
            var trimOutOffset = 30000L
            if (frameExtraction > 0) {
                trimOutOffset = frameExtraction * 1000L
            }

            val currentTimeline = EditorEngine.getInstance().currentTimeline
            // 速度处理率  异步实现
            val speedS = async {
                // clipCount was read after all the cuts, so the loop covers every piece.
                for (i in 0 until clipCount) {
                    val videoClip = mainVideoTrack.getVideoClip(i)

                    // Every clip loses the same amount from its end before its speed is changed. A
                    // last clip not longer than that amount is left whole.
                    if (videoClip.trimOut - videoClip.trimIn > trimOutOffset) {
                        videoClip.setTrimOut(videoClip.trimOut - trimOutOffset, true)
                    }

                    // Uniform in [lowerBound, upperBound), drawn anew for each clip. Example:
                    // bounds 0.8 and 1.2 with a draw of 0.5 give 1.0. Both bounds stay 1.0 when
                    // the stored string is blank.
                    val randomSpeed = lowerBound + (upperBound - lowerBound) * random.nextDouble()

                    // Clears the curve speed so the constant speed below is the only rate on the
                    // clip.
                    videoClip.curveSpeed = ""
                    videoClip.curveSpeedName = ""
                    videoClip.setSpeed(randomSpeed, true)

                    //因为速度执行后，后面的片段的 in out 全部改变，需要循环改变内部所有片段
                    val videoTrack = currentTimeline.getVideoTrack(videoClip.trackIndex)
                    val clipSpeedCount = videoTrack.clipCount
                    // A speed change shifts this clip and every later one on the track, so each
                    // clip from i onward recomputes its in and out points. Each recompute counts
                    // as one progress step.
                    for (clipIndex in i until clipSpeedCount) {
                        videoTrack.getVideoClip(clipIndex)
                            .updateInAndOutPoint()
                        onLogicProgress()
                        curCount++
                    }

                    withContext(Dispatchers.Main) {
                        //执行成功  更新进度
                        onLogicProgress()
                        curCount++
                    }
                }

            }
            YOneLogger.e("---${processorName()} speed 执行  curCount=$curCount")

            // The audio retiming needs the final timeline duration, so it waits until every clip
            // is done.
            speedS.await()
            YOneLogger.e("--- 记录时间 ${processorName()} curCount=$curCount")

            // Holds the exception from the audio step or from the success callbacks. Either one
            // sends the run down the failure path.
            var throwable:Exception? = null
            //  音轨变速
            try {

                val audioSpeedJob = async{

                    if (newAudioTrack != null) {
                        val meicamAudioClip = newAudioTrack.getAudioClip(0)
                        if (meicamAudioClip != null) {
                            meicamAudioClip.volume = 1.0f
                            YOneLogger.e(
                                "---${processorName()} --> newAudioTrack --> getClipCount --> ${newAudioTrack.clipCount}"
                            )

                            //使用editContext.coreTimeLine.duration 此值会变
                            val newDuration =
                                editContext.coreTimeLine.duration
                            // The ratio of old length to new length. For example, 60000000 before
                            // and 50000000 after give 1.2, so the sound ends together with the
                            // shortened video.
                            val speedS = videoDuration * 1.0 / newDuration
                            meicamAudioClip.setSpeed(speedS, false)
                            YOneLogger.e(
                                "---${processorName()} --> newAudioTrack -->  newDuration= $newDuration durationOrigin= $videoDuration " +
                                        " newAudioTrack.getDuration()= ${newAudioTrack.duration}" +
                                        "  speedS= $speedS"
                            )
                        } else {
                            YOneLogger.e("---${processorName()} --> newAudioTrack --> speedS --> apply --> audioClip is null")
                        }
                    } else {
                        YOneLogger.e("---${processorName()} --> newAudioTrack --> speedS --> apply --> newAudioTrack is null")
                    }
                }
                 audioSpeedJob.await()
            } catch (e: Exception) {
                throwable = e
            }

            if (throwable == null) {
                try {
                    onEndProgress()
                    // If these callbacks throw, the run is still turned into a failure below.
                    onProcessSuccess()
                    YOneLogger.e("--- 记录时间 ${processorName()} --> end ")
                }catch (e:Exception) {
                    throwable = e
                }
            }

            // Shows a toast and reports failure, then ends progress.
            if (throwable != null) {
                throwable?.printStackTrace()
                ToastUtils.showLong("处理失败")
                onProcessFailed("处理失败，请重试")
                onEndProgress()
                YOneLogger.e("---${processorName()} --> newAudioTrack --> speedS --> apply --> catch error=${throwable}")
            }

        }
        return processorName()
    }

    override fun calculateProgressTotal(): Int {
        // Resets the count but not splitTimeList, so each call appends its timestamps to the list.
        totalCount = 0

        val trimOutOffset = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_MS)

        val videoDuration = editContext.coreTimeLine?.duration ?: 0L
        var splitTime = 0L
        // Defaults to 25000. A nonzero stored value v gives v * 1000, the same scaling used for
        // the trim.
        var step = 25 * 1000L
        if (trimOutOffset != 0) {
            step = trimOutOffset * 1000L
        }
        // Keeps adding steps until the running sum reaches the duration, so the last timestamp can
        // lie at or past the end. Duration 60000000 with step 25000000 gives 25000000, 50000000
        // and 75000000. A zero or missing duration adds none.
        while (splitTime < videoDuration) {
            splitTime += step
            splitTimeList.add(splitTime)
        }

        totalCount += splitTimeList.size

        // Adds one for each index start plus the entries from start to the end. With three
        // timestamps that is 4 + 3 + 2 = 9, for a total of 12 with the 3 splits.
        for (start in splitTimeList.indices) {
            totalCount++
            for (end in start until splitTimeList.size) {
                totalCount++
            }
        }
        YOneLogger.e("---1${processorName()} --> totalCount=$totalCount")
        return totalCount
    }

    override fun processorName(): String {
        return TAG
    }

    /**
     * The single entry point the speed loops use to report one progress step through the base
     * class's onProgress.
     */
    internal fun onLogicProgress() {
        onProgress()
    }

    /**
     * Applies a random constant speed to each listed clip in its own IO coroutine, and returns
     * only after all of them finish, because coroutineScope waits for its children. Each coroutine
     * sets the speed, then recomputes in and out points from the clip's list index to the end of
     * its track, then reports progress on the main thread. The list index matches the track
     * position only when the list holds the track's clips in order.
     */
    suspend fun processSpeedList(
        speedList: List<MeicamVideoClip>,
        lowerBound: Double,
        upperBound: Double,
        random: Random,
        currentTimeline: MeicamTimeline,
        onLogicProgress: () -> Unit
    ) {
        coroutineScope {
            for ((i, it) in speedList.withIndex()) {
                launch(Dispatchers.IO) {
                    val speed = lowerBound + (upperBound - lowerBound) * random.nextDouble()

                    it.curveSpeed = ""
                    it.curveSpeedName = ""
                    val apply = async {
                        it.setSpeed(speed, true)
                    }
                    apply.await()

                    val pointUpdateJob = async {
                        //因为速度执行后，后面的片段的 in out 全部改变，需要循环改变内部所有片段
                        val videoTrack = currentTimeline.getVideoTrack(it.trackIndex)
                        val trackClipCount = videoTrack.clipCount
                        // The inner i shadows the list index and starts from it.
                        for (i in i until trackClipCount) {
                            videoTrack.getVideoClip(i)
                                .updateInAndOutPoint()
                        }
                    }
                    pointUpdateJob.await()
                    withContext(Dispatchers.Main) {
                        onLogicProgress.invoke()
                    }
                }


            }
        }
    }
}
