/*
 * Writes crop and scale parameters to video clip effects, reads them back into a TransformData,
 * and runs an automatic edit pass over the main video track. addCutEffect first has
 * parseTransToTimeline rewrite the view-space translation in place, then copies the converted
 * values into two clip effects. calculateTransForm works the other way: it reads the effect values
 * and uses getRect to build a normalized display region. doFrameByFrameBupTask builds split times
 * and then runs, in order on a main-thread coroutine: copy the audio to a new track, split the
 * track, trim and re-speed each piece, then re-time the audio. Settings come from MMKV, and every
 * launched task shares one Job.
 */
package com.dranero.yyjj.ui.yone.kit.common.util

import android.graphics.PointF
import android.graphics.RectF
import android.text.TextUtils

import com.dranero.yyjj.config.LocalDataKeyConfig
import com.meicam.sdk.NvsAVFileInfo
import com.meicam.sdk.NvsSize
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsVideoResolution
import com.veltatix.base.bean.MediaData
import com.veltatix.base.utils.FileUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.bean.MeicamAudioClip
import com.veltatix.engine.bean.MeicamAudioTrack
import com.veltatix.engine.bean.MeicamVideoClip
import com.veltatix.engine.bean.MeicamVideoFx
import com.veltatix.engine.bean.MeicamVideoTrack
import com.veltatix.engine.command.AudioCommand
import com.veltatix.engine.command.AudioTrackCommand
import com.veltatix.engine.command.TimelineCommand
import com.veltatix.player.view.bean.TransformData
import com.veltatix.player.view.mask.MaskZoomView
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.util.MMKVS

import java.util.Random

import kotlin.jvm.JvmStatic

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Stateless except for the job and uiScope pair, which is shared by every call to
 * doFrameByFrameBupTask.
 */
object YOneCoverTool {

    /**
     * 设置裁剪剪辑
     */
    fun addCutEffect(
        videoClip: MeicamVideoClip,
        transformData: TransformData,
        resolution: NvsVideoResolution
    ) {
        // 1.获取当前剪辑的视频文件分辨率和角度
        val avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(videoClip.filePath)
        // If the file cannot be read, the method returns before creating or changing either
        // effect.
        if (avFileInfo == null) {
            YOneLogger.e("avFileInfo is null")
            return
        }

        // 2.先创建新裁剪特效后设置之前的特效数据
        // 1.创建并设置2D变换特效
                    var crop2dFx =
                        videoClip.getVideoFxByType("rawBuiltin", "cropper_transform")
                    // 查看所有特效
                    val fxCount = videoClip.rawFxCount
                    // The cropper_transform effect is added only once per clip, and its two flags
                    // are set only when it is created. Later calls reuse the effect and overwrite
                    // only the values below.
                    if (crop2dFx == null) {
                        crop2dFx = videoClip.appendVideoFx(
                            "rawBuiltin", "cropper_transform", "Transform 2D",
                            true
                        )
                        crop2dFx.setBooleanVal("Is Normalized Coord", true)
                        crop2dFx.setBooleanVal("Force Identical Position", true)
                    }
                    // 2.设置2D变换数据
                    // 2.1转换坐标值系
                    parseTransToTimeline(
                        resolution.imageWidth, resolution.imageHeight,
                        videoClip.filePath, transformData.rectViewSize, transformData
                    )
                    // transX and transY have already been replaced by parseTransToTimeline, so the
                    // log and setters use normalized timeline values. Scale and rotation pass
                    // through unchanged.
                    YOneLogger.d("onConfirm: transFromData = $transformData")
                    // The same scale goes to X and Y, so the picture keeps its aspect ratio.
                    crop2dFx!!.setFloatVal("Trans X", transformData.transX)
                    crop2dFx.setFloatVal("Trans Y", transformData.transY)
                    crop2dFx.setFloatVal("Scale X", transformData.scale)
                    crop2dFx.setFloatVal("Scale Y", transformData.scale)
                    crop2dFx.setFloatVal("Rotation", transformData.rotation)
                    // 设置
                    var builtinTransform2dFx =
                        videoClip.getVideoFxByType("builtin", "cropper")
                    // Like the crop effect, the cropper effect is created and flagged only on the
                    // first call for a clip.
                    if (builtinTransform2dFx == null) {
                        builtinTransform2dFx = videoClip.appendVideoFx(
                            "builtin", "cropper", "Transform 2D",
                            true
                        )
                        builtinTransform2dFx.setBooleanVal("Is Normalized Coord", true)
                        builtinTransform2dFx.setBooleanVal("Force Identical Position", true)
                    }
                    val axFileInfoeRotation = avFileInfo.getVideoStreamRotation(0)
                    val videoFileSize = avFileInfo.getVideoStreamDimension(0)
                    var videoWidth = videoFileSize.width
                    var videoHeight = videoFileSize.height
                    // Rotation values 1 and 3 swap width and height, so videoRatio describes the
                    // picture as it is displayed.
                    when (axFileInfoeRotation) {
                        1, 3 -> {
                            videoWidth = videoFileSize.height
                            videoHeight = videoFileSize.width
                        }
                    }
                    val videoRatio = videoWidth * 1.0f / videoHeight
                    val timelineRatio: Float = resolution.imageWidth * 1.0f / resolution.imageHeight
                    var videoShowWidth: Float
                    var videoShowHeight: Float
                    // finalScale ends up as videoRatio/timelineRatio or its inverse, whichever is
                    // at least 1. Example: a 1920x1080 video on a 1080x1920 timeline gives 1.778 >
                    // 0.5625, so width 3413.3 and height 1080, scale about 3.16.
                    if (videoRatio > timelineRatio) {
                        videoShowWidth = resolution.imageHeight * videoRatio
                        videoShowHeight = resolution.imageWidth.toFloat()
                    } else {
                        videoShowWidth = resolution.imageWidth / videoRatio
                        videoShowHeight = resolution.imageHeight.toFloat()
                    }
                    val finalScale = videoShowWidth / videoShowHeight
                    builtinTransform2dFx!!.setFloatVal("Scale X", finalScale)
                    builtinTransform2dFx.setFloatVal("Scale Y", finalScale)
    }

    /**
     * Converts a translation in crop-view pixels into normalized timeline coordinates and writes
     * it back into data. If the file cannot be read, data is left unchanged.
     */
    private fun parseTransToTimeline(
        width: Int, height: Int, filePath: String, rectSize: FloatArray,
        data: TransformData
    ) {
        val avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(filePath) ?: return
        val transX: Float = data.transX
        val transY: Float = data.transY
        val rotation = avFileInfo.getVideoStreamRotation(0)
        var videoWidth: Int
        var videoHeight: Int
        val size = avFileInfo.getVideoStreamDimension(0)
        // Odd rotation values swap the stored dimensions, the same rule as the 1/3 check in
        // addCutEffect.
        if (rotation % 2 == 0) {
            videoWidth = size.width
            videoHeight = size.height
        } else {
            videoWidth = size.height
            videoHeight = size.width
        }

        //得到资源的宽高比
        val rectRatio = videoWidth * 1.0f / videoHeight
        val realWidth = width.toFloat()
        val realHeight = height.toFloat()
        var videoShowWidth = realWidth
        var videoShowHeight = realHeight
        // Fits the video inside the timeline frame. Example: a 1080x1920 timeline with a 1920x1080
        // video (ratio 1.778 > 0.5625) gives a shown size of 1080x607.5.
        if (rectRatio > realWidth * 1.0f / realHeight) {
            videoShowHeight = videoShowWidth / rectRatio
        } else {
            videoShowWidth = videoShowHeight * rectRatio
        }
        val viewWidth = rectSize[0]
        val viewHeight = rectSize[1]
        val viewRatio = viewWidth / viewHeight
        var finalVideoShowWidth: Float
        var finalVideoShowHeight: Float
        // Fits the crop view's ratio inside the shown video. Continuing the example: a 300x300
        // view (ratio 1 < 1.778) gives 607.5x607.5.
        if (viewRatio > rectRatio) {
            finalVideoShowWidth = videoShowWidth
            finalVideoShowHeight = videoShowWidth / viewRatio
        } else {
            finalVideoShowWidth = viewRatio * videoShowHeight
            finalVideoShowHeight = videoShowHeight
        }
        val videoTransX: Float = transX / viewWidth * finalVideoShowWidth
        val videoTransY: Float = transY / viewHeight * finalVideoShowHeight
        // Each offset is divided by half the shown size, and Y is negated to flip its axis.
        // Example: transX 30 in a 300-wide view becomes 60.75 shown pixels, and 60.75/1080*2 gives
        // 0.1125.
        data.transX = videoTransX / videoShowWidth * 2
        data.transY = -videoTransY / videoShowHeight * 2
    }

    /**
     *关键帧-计算图片裁剪大小
     * @param videoClip
     * @param videoSize
     * @param originVideoWidth  文件的真实宽高
     * @param originVideoHeight
     * @return TransformData  返回图片缩放大小 真实区域大小
     */
    fun calculateTransForm(
        videoClip: MeicamVideoClip,
        videoSize: PointF,
        originVideoWidth: Float,
        originVideoHeight: Float
    ): TransformData {
        // Returns a default TransformData, with no region set, when either original dimension is
        // 0. This check also prevents the division in rectRatio.
        val transformData = TransformData()

        if (originVideoWidth == 0f || originVideoHeight == 0f) {
            YOneLogger.e("OriginVideo size is null! Please fix the template")
            return transformData
        }
        // Translation, scale and rotation are copied only when both the cropper_ext and
        // cropper_transform effects exist. Otherwise they keep TransformData's defaults. Only
        // Scale X is read, matching the equal X/Y scale that addCutEffect writes.
        val cropperTransform2DFx =
            videoClip.getVideoFxByType(
                "rawBuiltin",
                "cropper_ext"
            ) //缩放、裁剪、旋转
        val transform2DFx: MeicamVideoFx? = videoClip.getVideoFxByType(
            "rawBuiltin",
            "cropper_transform"
        ) // 2D 转换

        //1.缩放、裁剪
        if (transform2DFx != null && cropperTransform2DFx != null) {
            transformData.transX = transform2DFx.getFloatVal("Trans X")//位移
            transformData.transY = transform2DFx.getFloatVal("Trans Y")//位移
            transformData.scale = transform2DFx.getFloatVal("Scale X")//缩放
            transformData.rotation = transform2DFx.getFloatVal("Rotation")//旋转角度
        }

        // 真实图片宽高
        transformData.rectSize = floatArrayOf(originVideoWidth, originVideoHeight)
        val rectRatio = originVideoWidth / originVideoHeight
        transformData.rectRatio = rectRatio
        //2.依据真实图片比例和画布大小，计算并转换视频显示区域坐标
        val sizeInView: PointF = MaskZoomView.assetSizeInBox(
            PointF(videoSize.x, videoSize.y),
            rectRatio
        )
        // sizeInView is the asset's size inside the videoSize box. getRect turns it into a
        // rectangle centred on the origin, relative to that box.
        transformData.region =
            getRect(
                sizeInView.x,
                sizeInView.y,
                videoSize.x,
                videoSize.y
            )
        return transformData
    }

    /**
     * Builds a rectangle centred on 0 with top positive and bottom negative. The side with the
     * larger ratio spans -1..1, and the other side is the plain size fraction. Example: rect
     * 800x450 in image 1000x1000 gives 1.78 > 1, so left -1, right 1, top 0.45, bottom -0.45.
     */
    fun getRect(rectWidth: Float, rectHeight: Float, imageWidth: Float, imageHeight: Float): RectF {
        val rectF = RectF()
        val videoRatio = rectWidth / rectHeight
        val viewRatio = imageWidth / imageHeight
        if (videoRatio > viewRatio) {
            rectF.right = 1f
            rectF.left = -rectF.right

            rectF.top = rectHeight/imageHeight
            rectF.bottom = -rectF.top
        } else {
            rectF.top = 1f
            rectF.bottom = -rectF.top
            rectF.right = rectWidth/ imageWidth
            rectF.left = -rectF.right
        }
        return rectF
    }


    /**
     * Returns 0x0 for an empty path or a file the engine cannot read. Otherwise it returns the
     * first video stream's size, with width and height swapped for rotation 1 or 3.
     */
    fun getClipPixelSize(filePath: String, context: NvsStreamingContext): PointF {
        if (TextUtils.isEmpty(filePath)) {
            return PointF()
        }
        val pointF = PointF()
        val nvsAVFileInfo: NvsAVFileInfo? = context.getAVFileInfo(filePath)
        if (nvsAVFileInfo != null) {
            //取视频第一个视频轨道的rotation
            val nvsSize: NvsSize = nvsAVFileInfo.getVideoStreamDimension(0)
            var height = nvsSize.height
            var width = nvsSize.width
            val rotation = nvsAVFileInfo.getVideoStreamRotation(0)
            if (rotation == 1 ||
                rotation == 3
            ) {
                height = nvsSize.width
                width = nvsSize.height
            }
            pointF.x = (width).toFloat()
            pointF.y = height.toFloat()
        }
        return pointF
    }

    /**
     *把传入的path包装成MediaData对象
     */
    @JvmStatic
    fun getMediaData(path: String?): MediaData? {
        // Returns null for a null or empty path and for a file without engine info. Otherwise type
        // is always 1 and duration is the engine duration divided by 1000.
        if (path == null || TextUtils.isEmpty(path)) {
            return null
        }
        val mediaData = MediaData()
        mediaData.path = path
        val avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(path)
        if (avFileInfo == null) {
            return null
        }
        mediaData.displayName = FileUtils.getFileName(path)
        mediaData.type = 1
        mediaData.duration = avFileInfo.duration / 1000L
        return mediaData
    }



    /**
     * All tasks launched from doFrameByFrameBupTask are children of this one Job and run on the
     * main dispatcher.
     */
    private val job = Job()
    private val uiScope = CoroutineScope(Dispatchers.Main + job)


    @JvmStatic
    fun doFrameByFrameBupTask(
        editContext: YoneEditorContext,
        runnable: Runnable
    ) {
        // The task runs if the editor is in type_auto_ex mode or frameByFrame is 1. On the early
        // return the runnable is never called.
        if (!editContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_auto_ex)) {
            if (editContext.aiOptConfig.frameByFrame != 1) {
                YOneLogger.e("条件不满足，退出方法：当前模式或自动去重功能未启用")
                return
            }
        }
        // 初始化分割时间列表
        val splitTimeList = mutableListOf<Long>()
        val decodeInt = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_MS)
        val durationOrigin: Long = editContext.coreTimeLine?.duration ?: 0L
        // The stored interval is multiplied by 1000, in the same units as the timeline duration.
        // An unset value (0) gives 25000.
        val config:Long =if (decodeInt ==0) 25*1000L else decodeInt*1000L
        YOneLogger.e("初始化分割时间列表，视频总时长: $durationOrigin, 配置间隔: $config")

        // The split list is built before launching, so the coroutine works from a fixed list.
        generateSplitTimeList(durationOrigin, config, splitTimeList)
        uiScope.launch {
            YOneLogger.e("--- 开始处理视频任务 ---")
            processVideoTask(editContext, durationOrigin, splitTimeList, runnable)
        }
    }

    // 生成分割时间列表
    private fun generateSplitTimeList(durationOrigin: Long, config: Long, splitTimeList: MutableList<Long>) {
        // Adds points at each multiple of config until one reaches or passes the duration, so the
        // last point can lie past the end. Example: duration 60000 and config 25000 give 25000,
        // 50000, 75000. A duration of 0 gives an empty list.
        var currentTime = 0L
        while (currentTime < durationOrigin) {
            currentTime += config
            splitTimeList.add(currentTime)
            YOneLogger.e("添加分割时间点：$currentTime")
        }
    }

    // 协程处理视频任务
    private suspend fun processVideoTask(
        editorContext: YoneEditorContext,
        durationOrigin: Long,
        splitTimeList: List<Long>,
        onComplete: Runnable
    ) {
        // Both the new audio track and the first video clip are required. A failure here returns
        // without running onComplete.
        val (newAudioTrack, mainVideoTrack, mainVideoClip) = prepareAudioTrackAndVideoClip(editorContext)
        if (newAudioTrack == null || mainVideoClip == null) {
            YOneLogger.e("准备音轨或视频剪辑失败，退出")
            return
        }

        // The order matters. Splitting must finish before applySpeedToClips reads clipCount, and
        // adjustAudioSpeed must come last because it compares against the timeline duration after
        // all speed changes.
        val framenum = retrieveFrameExtraction()
        processSplits(splitTimeList, mainVideoTrack)
        applySpeedToClips(mainVideoTrack, mainVideoTrack.clipCount,framenum)
        adjustAudioSpeed(editorContext, newAudioTrack, durationOrigin)

        // 在处理完成后调用回调
        onComplete.run()
        YOneLogger.e("--- 处理完成 ---")
    }

    // 准备音轨和视频剪辑
    private  fun prepareAudioTrackAndVideoClip(
        editorContext: YoneEditorContext
    ): Triple<MeicamAudioTrack?, MeicamVideoTrack, MeicamVideoClip?> {
        // Copies the first clip's file onto a new audio track, spanning the whole video track, and
        // mutes the video clip. The sound then comes only from the new track, whose volume is set
        // to 1 in adjustAudioSpeed.
        val newAudioTrack = TimelineCommand.appendAudioTrack(editorContext.editorEngine.currentTimeline)
        val mainVideoTrack = editorContext.editorEngine.getVideoTrack(0)
        val mainVideoClip = mainVideoTrack.getVideoClip(0)

        if (newAudioTrack != null && mainVideoClip != null) {
            YOneLogger.e("添加新音轨，设置音频参数")
            val meicamAudioClip: MeicamAudioClip? = AudioTrackCommand.addAudioClip(
                newAudioTrack, mainVideoClip.filePath, 0L, 0, mainVideoTrack.duration
            )
            if (meicamAudioClip != null) {
                setAudioClipParams(meicamAudioClip, mainVideoClip.filePath)
                mainVideoClip.volume = 0F
            } else {
                YOneLogger.e("meicamAudioClip 为 null")
            }
        } else {
            YOneLogger.e("newAudioTrack 或 mainVideoClip 为 null")
        }
        return Triple(newAudioTrack, mainVideoTrack, mainVideoClip)
    }

    private fun setAudioClipParams(meicamAudioClip: MeicamAudioClip, filePath: String) {
        val avFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(filePath)
        // originalDuration is set only when the file can be read. The type parameter 4 and the
        // label are set either way.
        avFileInfo?.let { meicamAudioClip.originalDuration = it.duration }
        AudioCommand.setParam(meicamAudioClip, AudioCommand.PARAM_AUDIO_TYPE, 4)
        AudioCommand.setParam(meicamAudioClip, AudioCommand.PARAM_DRAW_TEXT, "origin audio")
    }

    private fun retrieveFrameExtraction(): Long {
        val framenum = MMKVS.getMmkv().decodeInt(LocalDataKeyConfig.MMKV_AUTO_EDITOR_FRAME_EXTRACTION).toLong()
        // The stored value is multiplied by 1000. A value of 0 or less gives 30000, and a stored 2
        // gives 2000.
        return if (framenum <= 0L) 30000L else framenum * 1000L
    }

    // 处理分割任务
    private suspend fun processSplits(splitTimeList: List<Long>, mainVideoTrack: MeicamVideoTrack) {
        // Each split is launched and joined before the next, so splits run one at a time in
        // ascending order on Dispatchers.Default. A failing split is logged and the loop
        // continues.
        coroutineScope {
            for (split in splitTimeList) {
                val job = launch {
                    try {
                        withContext(Dispatchers.Default) {
                            performSplitOperation(mainVideoTrack, split)
                        }
                    } catch (e: Exception) {
                        YOneLogger.e("分割失败：时间点=$split, 错误信息=${e.message}")
                    }
                }
                job.join()
            }
        }
    }

    // 执行分割操作
    private suspend fun performSplitOperation(mainVideoTrack: MeicamVideoTrack, split: Long) {
        // Always splits the last clip. Because split times ascend, the time being cut lies at or
        // after that clip's start.
        YOneLogger.e("开始分割视频时间点: $split")
        mainVideoTrack.splitVideoClip(mainVideoTrack.clipCount - 1, split)
        YOneLogger.e("分割完成：时间点=$split, 当前片段总数=${mainVideoTrack.clipCount}")

        // After the split, the newest last clip is reset to speed 1.0 and its in and out points
        // are refreshed before the next split.
        val currentClip = mainVideoTrack.getVideoClip(mainVideoTrack.clipCount - 1)!!
        setClipSpeed(currentClip, 1.0)
        currentClip.updateInAndOutPoint()
    }

    private fun setClipSpeed(clip: MeicamVideoClip, speed: Double) {
        clip.setSpeed(speed, true)
        YOneLogger.e("设置剪辑速度: ${clip.id}, speed=$speed")
    }

    // 应用速度到剪辑
    private suspend fun applySpeedToClips(
        mainVideoTrack: MeicamVideoTrack, clipCount: Int, framenum: Long
    ) {
        // Clips are handled five at a time with a 50 ms delay between batches, so the main thread
        // gets breaks during long runs.
        val random = Random()
        val (minRandom, maxRandom) = retrieveSpeedBounds()
        val batchSize = 5

        for (batchStart in 0 until clipCount step batchSize) {
            val batchEnd = minOf(batchStart + batchSize, clipCount)
            for (index in batchStart until batchEnd) {
                val currentClip = mainVideoTrack.getVideoClip(index)
                // Every clip longer than framenum loses framenum from its trim out before its
                // random speed is applied.
                val trimOut = if (currentClip.trimOut - framenum > currentClip.trimIn) currentClip.trimOut - framenum else currentClip.trimOut
                currentClip.setTrimOut(trimOut, true)
                // Picks a uniform random speed in [min, max). With the defaults 0.5 and 1.5,
                // nextDouble 0.25 gives 0.75. For the trim above, trimIn 0, trimOut 100000 and
                // framenum 30000 give 70000, while trimOut 25000 stays unchanged.
                val randomSpeed = minRandom + (maxRandom - minRandom) * random.nextDouble()

                // Curve speed and its name are emptied before the constant speed is applied.
                currentClip.setCurveSpeed("")
                currentClip.setCurveSpeedName("")
                currentClip.setSpeed(randomSpeed, true)
                // Changing one clip's length moves every later clip, so in and out points are
                // refreshed from this index to the end.
                updateClipPoints(mainVideoTrack, currentClip, index)

                YOneLogger.e("设置剪辑速度: index=$index, trimOut=$trimOut, randomSpeed=$randomSpeed")
            }
            delay(50)
        }
    }

    private fun retrieveSpeedBounds(): Pair<Double, Double> {
        val randomString = MMKVS.getMmkv().decodeString(LocalDataKeyConfig.MMKV_AUTO_EDITOR_SPEED_RANDOM)
        return if (randomString.isNullOrEmpty()) {
            0.5 to 1.5
        } else {
            val parts = randomString.split(",").map { it.toDouble() }
            parts[0] to parts[1]
        }
    }

    private suspend fun updateClipPoints(mainVideoTrack: MeicamVideoTrack, clip: MeicamVideoClip, startIndex: Int) {
        // The clip parameter is not read; only startIndex decides which clips are refreshed.
        for (clipIndex in startIndex until mainVideoTrack.clipCount) {
            mainVideoTrack.getVideoClip(clipIndex).updateInAndOutPoint()
        }
    }


    // 调整音频速度
    private suspend fun adjustAudioSpeed(
        editorContext: YoneEditorContext, newAudioTrack: MeicamAudioTrack?, durationOrigin: Long
    ) {
        // The speed is the original duration divided by the new timeline duration, so the audio
        // fits the re-timed video. Example: 100000 over 80000 gives 1.25. The audio clip's volume
        // is restored to 1.
        newAudioTrack?.let {
            val newAudioClip = it.getAudioClip(0)
            newAudioClip?.let { clip ->
                clip.volume = 1F
                val timeDuration = editorContext.coreTimeLine.duration
                val speedS = durationOrigin.toDouble() / timeDuration
                clip.setSpeed(speedS, false)
                YOneLogger.e("新音轨速度调整完成: 原时长=$durationOrigin, 新时长=$timeDuration, speedS=$speedS")
            } ?: YOneLogger.e("新音轨音频片段为 null")
        } ?: YOneLogger.e("新音轨为 null")
    }

}
