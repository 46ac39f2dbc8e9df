/*
 * Converts editor timeline data into forms the mix-mux screens use. Main-track clips are matched
 * to the editor context's UI clip map by an "inPoint-outPoint" string key. That match is used to
 * copy those clips onto another track, list them, or turn them into ThumbnailClip items. The
 * thumbnails can then be re-timed to sit back to back from zero. Durations are turned into pixel
 * lengths with a ratio read once from the application context.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.helper

import android.text.TextUtils
import anet.channel.util.Utils
import com.veltatix.base.utils.LogUtils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.base.utils.secondsToMicroseconds
import com.veltatix.engine.bean.MeicamTimeline
import com.veltatix.engine.bean.MeicamVideoClip
import com.veltatix.engine.bean.MeicamVideoTrack
import com.veltatix.engine.interf.IKeyFrameProcessor
import com.veltatix.myvideo.R
import com.veltatix.myvideo.ui.bean.ITrackClip
import com.veltatix.myvideo.ui.bean.KeyFrameInfo
import com.veltatix.myvideo.ui.bean.ThumbnailClip
import com.veltatix.myvideo.util.PixelPerMicrosecondUtil
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.vo.MixMuxAutoClipVO
import kotlin.math.floor

/**
 * Computed once when this file's top-level properties are first initialised, then shared by every
 * call to durationToLength.
 */
private val mPixelPerMicrosecond = PixelPerMicrosecondUtil.getPixelPerMicrosecond(Utils.getAppContext())

/**
 * 工程时长 与 UI 时长转换
 */
fun Long.durationToLength(): Int {
    // Zero and negative durations map to length 0.
    if (this <= 0) {
        return 0
    }
    // Adding 0.5 before floor rounds to the nearest pixel; with a ratio of 0.0001, 12,345 µs gives
    // floor(1.2345 + 0.5) = 1.
    return floor(this * mPixelPerMicrosecond + 0.5).toInt()
}

/**
 * Appends copies of the main track clips of [originTimeLine] that are shown in the UI to this track.
 *
 * @param originTimeLine Source timeline
 * @param editorContext  Editor context holding the UI clips
 * @param isAlignDatas  Whether to sync the in and out points of the UI clips with the copied clips
 */
fun MeicamVideoTrack.copyVideoClipToTargetVideoTrack(originTimeLine: MeicamTimeline, editorContext: YoneEditorContext, isAlignDatas: Boolean = false) {
    val dataList = ArrayList<MeicamVideoClip>() // The list of clips waiting to be added
    // Holds source clip indices, not logic keys, so no clip is queued twice even when it is both a
    // UI clip and a preceding clip.
    val copyLogicKey = LinkedHashSet<Int>()

    // Filter out data that does not exist in the UI display
    val clipCount = originTimeLine.getVideoTrack(0)!!.clipCount
    for (index in 0 until clipCount) {
        val videoClip = originTimeLine.getVideoTrack(0).getVideoClip(index)
        // Key format matches the UI map keys, for example a clip from 0 to 2000000 gives
        // "0-2000000".
        val clipKey = "${videoClip.inPoint}-${videoClip.outPoint}"
        if (editorContext.mixMuxUIClip.containsKey(clipKey)) {

            // Also take the preceding clip when it is at most 1 second long and ends within 1 second of this clip's start
            val preVideoClip = originTimeLine.getVideoTrack(0).getVideoClip(videoClip.index - 1)
            // Example: a preceding clip from 4,200,000 to 5,000,000 (0.8 s long) with this clip
            // starting at 5,500,000 (0.5 s gap) is taken, since both values are within one second.
            if (preVideoClip != null && videoClip.inPoint - preVideoClip.outPoint <= 1L.secondsToMicroseconds() && preVideoClip.outPoint - preVideoClip.inPoint <= 1L.secondsToMicroseconds()) {
                // The preceding clip is queued before the current one, so the copied order follows
                // the source track.
                if (!copyLogicKey.contains(preVideoClip.index)) {
                    dataList.add(preVideoClip)
                    copyLogicKey.add(preVideoClip.index)
                }
            }
            if (!copyLogicKey.contains(videoClip.index)) {
                // Only clips matched to the UI get their logic key set here; a queued preceding
                // clip keeps whatever logic key it already had.
                videoClip.logicKey = clipKey
                dataList.add(videoClip)
                YOneLogger.e("copyVideoClipToTargetVideoTrack --> put logicKey:${videoClip.logicKey}  clipKey=$clipKey")
                copyLogicKey.add(videoClip.index)
            }
        }
    }
    dataList.forEach {
        // Clips are appended in queue order, so positions on this track come from the order of
        // dataList, not the source in and out points.
        val videoClip = this.appendVideoClip(it.filePath, it.trimIn, it.trimOut)
        // Carries the logic key over so the alignment step below can find the matching UI entry.
        videoClip?.logicKey = it.logicKey
    }
    // Sync the in and out points of the UI clips with the copied clips
    if(isAlignDatas){
        // Walks every clip on this track, including any that were there before this call.
        for (index in 0 until this.clipCount) {
            val videoClip = this.getVideoClip(index)
            val tempBaseUIClip = editorContext.mixMuxUIClip[videoClip.logicKey]
            YOneLogger.e("copyVideoClipToTargetVideoTrack --> get logicKey:${videoClip.logicKey}" +
                    " tempBaseUIClip=$tempBaseUIClip")
            // Clips whose logic key has no UI entry, such as preceding clips, are skipped; map
            // keys keep their old "in-out" text while the values now hold the new positions.
            tempBaseUIClip?.let {
                it.inPoint = videoClip.inPoint
                it.outPoint = videoClip.outPoint
            }
        }
        YOneLogger.e("copyVideoClipToTargetVideoTrack --> mixMuxUIClipSize${editorContext.mixMuxUIClip.size} dataSize=${dataList.size}")
    }



}


/**
 * Returns the main track clips that are shown in the UI.
 */
fun YoneEditorContext?.formatITrackClipToVideoClip(): List<MeicamVideoClip> {
    // Returns matching clips in track order; a null context or a missing track 0 gives an empty
    // list and logs an error.
    val mainTrackThumbnailList = arrayListOf<MeicamVideoClip>()
    if (this != null) {
        val videoTrack = coreTimeLine?.getVideoTrack(0)
        if (videoTrack != null) {
            val trackCount = videoTrack.clipCount
            for (index in 0 until trackCount) {
                val videoClip = videoTrack.getVideoClip(index)
                val clipKey = "${videoClip.inPoint}-${videoClip.outPoint}"
                if (this.mixMuxUIClip.containsKey(clipKey)) {
                    mainTrackThumbnailList.add(videoClip)
                }
            }
            return mainTrackThumbnailList
        }
    }
    LogUtils.e("Video track is null")
    return mainTrackThumbnailList
}


/**
 * Format the filtered minimum data source to ITrackClip for display.
 */
fun YoneEditorContext?.getMainTrackFilterThumbnailList():  List<ITrackClip> {
    // ITrackClip
    val mainTrackThumbnailList = arrayListOf<ITrackClip>()
    if (this != null) {
        val videoTrack = coreTimeLine?.getVideoTrack(0)
        if (videoTrack != null) {
            val trackCount = videoTrack.clipCount
            val thumbnailSamplePoints: MutableList<MixMuxAutoClipVO> = this.mixMuxUIClip.values.toMutableList()
            // Sort by inPoint
            if (thumbnailSamplePoints.size > 1) {
                thumbnailSamplePoints.sortBy { it.inPoint }
            }
            for (index in 0 until trackCount) {
                val videoClip = videoTrack.getVideoClip(index)
                val clipKey = "${videoClip.inPoint}-${videoClip.outPoint}"
                if (this.mixMuxUIClip.containsKey(clipKey)) {
                    // Main track
                    val iTrackClip = videoClip.getThumbnailClip(this)
                    // The thumbnail's index is set to its position in the full track, not in the
                    // filtered list.
                    if (iTrackClip.indexInTrack != index) {
                        iTrackClip.indexInTrack = index
                    }

                    // Main track End transition information
                    val tailInfo = ThumbnailClip.TailInfo()
                    // The transition after this clip is looked up by clip index; with none, the
                    // tail info stays empty.
                    val findTransition = videoTrack.getTransition(videoClip.index)

                    if (findTransition != null) {
                        tailInfo.setId(findTransition.desc).setCoverId(R.mipmap.ic_transition_added)
                    }
                    (iTrackClip as ThumbnailClip).tailInfo = tailInfo
                    mainTrackThumbnailList.add(iTrackClip)
                }
            }
            return mainTrackThumbnailList
        }
    }
    LogUtils.e("Video track is null")
    return mainTrackThumbnailList
}


/**
 * Same as getMainTrackFilterThumbnailList but without the UI key filter, so every clip on track 0
 * is included.
 */
fun YoneEditorContext?.getMainTrackThumbnailList(): List<ITrackClip> {
    // ITrackClip
    val mainTrackThumbnailList = arrayListOf<ITrackClip>()
    if (this != null) {
        val videoTrack = coreTimeLine?.getVideoTrack(0)
        if (videoTrack != null) {
            val trackCount = videoTrack.clipCount
            for (index in 0 until trackCount) {
                val videoClip = videoTrack.getVideoClip(index)
                // Main track
                val iTrackClip = videoClip.getThumbnailClip(this)
                if (iTrackClip.indexInTrack != index) {
                    iTrackClip.indexInTrack = index
                }

                // Main track End transition information
                val tailInfo = ThumbnailClip.TailInfo()
                val findTransition = videoTrack.getTransition(videoClip.index)
                if (findTransition != null) {
                    tailInfo.setId(findTransition.desc).setCoverId(R.mipmap.ic_transition_added)
                }
                (iTrackClip as ThumbnailClip).tailInfo = tailInfo
                mainTrackThumbnailList.add(iTrackClip)
            }
            return mainTrackThumbnailList
        }
    }
    LogUtils.e("Video track is null")
    return mainTrackThumbnailList
}


/**
 * Converts the ITrackClip start and end points so the clips are laid out back to back from 0.
 */
fun List<ITrackClip>.doConversionITrackClipTimeAlignment(): List<ITrackClip> {
    val itemList = arrayListOf<ITrackClip>()
    // Only the list is new; the items are the same objects, so their in and out points are changed
    // for every holder of them.
    itemList.addAll(this)
    var lastTime = 0L
    if (itemList.isNotEmpty()) {
        itemList.forEachIndexed { index, iTrackClip ->
            if (index == 0) {
                val duration = iTrackClip.outPoint - iTrackClip.inPoint
                iTrackClip.inPoint = 0
                iTrackClip.outPoint = duration
            } else {
                // The out point is computed before the in point is overwritten, since it needs the
                // old in point for the duration; clips from 2 s to 5 s and 8 s to 10 s become 0 to
                // 3 s and 3 s to 5 s.
                iTrackClip.outPoint = iTrackClip.outPoint - iTrackClip.inPoint + lastTime
                iTrackClip.inPoint = lastTime
            }
            lastTime = iTrackClip.outPoint
        }
    }
    return itemList
}


/**
 * 解析 MeicamVideoClip 为 用于媒体助手展示的 ITrackClip 对象
 */
fun MeicamVideoClip.getThumbnailClip(yoneEditorContext: YoneEditorContext): ITrackClip {

    val iTrackClip = ThumbnailClip()
    iTrackClip.inPoint = inPoint
    iTrackClip.outPoint = outPoint
    iTrackClip.trimIn = trimIn
    iTrackClip.trimOut = trimOut

    // Images always use the local file; other types use remotePath when it is non-empty, else the
    // local file.
    val filePath = if ("image" == videoType) {
        this.filePath
    } else {
        val mixPath = remotePath
        if (TextUtils.isEmpty(mixPath)) {
            this.filePath
        } else {
            mixPath
        }
    }
    val mixThumbNailInfo = thumbNailInfo
    if (mixThumbNailInfo != null) {
        iTrackClip.thumbNailInfo = ITrackClip.ThumbNailInfo(
            mixThumbNailInfo.urlPrefix,
            mixThumbNailInfo.interval,
            mixThumbNailInfo.extension,
            "image" == videoType
        )
    }
    // A reversed clip uses its reverse file, ignoring the path chosen above.
    iTrackClip.assetPath = if (videoReverse) reverseFilePath else filePath
    val speedInfo = iTrackClip.speedInfo
    speedInfo.speed = speed
    speedInfo.speedName = curveSpeedName
    iTrackClip.trackIndex = 0
    iTrackClip.indexInTrack = index
    // Any type other than "video" or "image" becomes "holder".
    iTrackClip.type =
        if ("video" == videoType) "video" else if ("image" == videoType) "image" else "holder"

    // Animation data is copied only when the engine returns one for this clip.
    val clipAnimation = yoneEditorContext.editorEngine.getVideoClipAnimation(this)
    if (clipAnimation != null) {
        val animationInfo = iTrackClip.animationInfo
        animationInfo.copy(clipAnimation)
        animationInfo.setTempType()
    }

    iTrackClip.originalDuration = orgDuration
    // Key frame times come from the "Trans X" entries; without a property effect the info is
    // empty.
    iTrackClip.keyFrameInfo =  this
        .findPropertyVideoFx<IKeyFrameProcessor<*>>().getKeyFrameInfo("Trans X")
    iTrackClip.hasProp = !TextUtils.isEmpty(propId)
    // Non-video clips always get full volume 1.0.
    iTrackClip.volume = if ("video" == videoType) volume else 1.0f
    return iTrackClip
}

/**
 * Collects the times of the key frames stored under [key].
 */
fun IKeyFrameProcessor<*>?.getKeyFrameInfo(key: String): KeyFrameInfo {
    // Stays empty when the receiver is null or no map exists for the key; otherwise times are
    // added in the map's iteration order.
    val keyFrameInfo = KeyFrameInfo()
    if (this != null) {
        val keyFrameMap = this.keyFrameProcessor().getKeyFrameMap(key)
        if (keyFrameMap != null) {
            for ((_, value) in keyFrameMap.entries) {
                keyFrameInfo.addKeyFrame(value.atTime)
            }
        }
    }
    return keyFrameInfo
}
