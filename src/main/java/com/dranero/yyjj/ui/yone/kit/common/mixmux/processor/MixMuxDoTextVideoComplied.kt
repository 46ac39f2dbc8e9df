/*
 * Builds a new single-clip timeline at the editor's current video resolution, copies the core
 * timeline's clips into its first video track, and makes it the current timeline. It then adds
 * transitions and a blurred background to the clips, and clears the existing captions. When no
 * clips are picked, or all are picked, it instead fills mixMuxUIClip with every logic text slice
 * and only removes captions. Either way it finishes by ending progress and reporting success, so
 * callers always get this processor's name back.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.processor

import android.content.Context
import com.dranero.yyjj.MyApplication
import com.dranero.yyjj.ui.yone.kit.common.mixmux.helper.copyVideoClipToTargetVideoTrack
import com.veltatix.base.utils.secondsToMicroseconds
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.EditorEngine
import com.veltatix.engine.bean.MeicamCaptionClip
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.data.YoneDataManager
import com.zentazo.edit_platform.vo.MixMuxAutoClipVO

/**
 *@Description: 处理生成指定（时间 字幕数据）
 */

class MixMuxDoTextVideoComplied(val mEditContext: YoneEditorContext) : AbstractProcessor() {

    /**
     * The first branch runs only when some clips are picked but not all of them; everything below
     * it is the select-all or empty path.
     */
    override fun process(): String {
        if (mEditContext.mixMuxUIClip.isNotEmpty() && !mEditContext.isMixMuxIsAllSelected) {
            val videoResolution = mEditContext.editorEngine.videoResolution
            // The new timeline may lack a track at index 0, so one is appended; the non-null
            // assertion means a null timeline fails here rather than silently skipping the copy.
            val timelineExt = EditorEngine.getInstance().createSingleClipTimelineExt(videoResolution)
            var videoTrack = timelineExt?.getVideoTrack(0)
            if (videoTrack == null) {
                videoTrack = timelineExt!!.appendVideoTrack()
            }
            videoTrack?.let {
                val curVideoTrack = mEditContext.coreTimeLine
                it.copyVideoClipToTargetVideoTrack(curVideoTrack, mEditContext, true)
            }
            // The new timeline is made current only after the copy, so it already holds the picked
            // clips when the engine switches to it.
            mEditContext.editorEngine.setCurrentTimeline(timelineExt)
            val mTransition = YoneDataManager.getTransition(MyApplication.application as Context)
            // The entry at index 1 of the transition list is used; when it is null, no transition
            // or background is applied.
            val assetInfo = mTransition[1]

            if (assetInfo != null) {
                var lastTrimOut: Long = -1
                val mainTrack = mEditContext.coreTimeLine.getVideoTrack(0)
                // The loop starts at clip 1 and lastTrimOut starts at -1, so clip 1 only records
                // its trimOut. Take clip 1 with trimOut 5,000,000 and clip 2 with trimIn
                // 7,000,000: the gap of 2,000,000 exceeds one second in microseconds, so a
                // transition is applied at index 1.
                for (i in 1 until mainTrack.clipCount) {
                    val videoClip = mainTrack.getVideoClip(i)
                    if (lastTrimOut > 0) {
                        if (videoClip.trimIn - lastTrimOut > 1L.secondsToMicroseconds()) {
                            EditorEngine.getInstance().applyTransition(assetInfo, videoClip.index - 1, 150000L)
                        }
                    }
                    lastTrimOut = videoClip.trimOut
                    //应用背景
                    mEditContext.editorEngine.updateBlurAndColorBackground(videoClip, "500", 2)
                }

                // Clip 0 is outside the loop, so it gets its transition at its own index and its
                // background here.
                val videoClip = mainTrack.getVideoClip(0)
                videoClip?.let {
                    EditorEngine.getInstance().applyTransition(assetInfo, videoClip.index, 150000L)
                    mEditContext.editorEngine.updateBlurAndColorBackground(videoClip, "500", 2)
                }
            }
            applyRemoveCaption()
            onEndProgress()
            onProcessSuccess()
            return processorName()
        }
        // 如果 是 全选
        // 直接添加所有的字幕片段
        val sliceSign = mEditContext.sliceSign
        val slicesList = sliceSign.slicesList
        for (sliceVO in slicesList) {
            val sliceTextVO = sliceVO.sliceText
            val textSlices = sliceTextVO.textSlices
            for (textSlice in textSlices) {
                // The key is the slice's logic start and end joined by a dash, so two slices with
                // the same range overwrite each other in the map.
                val key = "${textSlice.getLogicStartTime()}-${textSlice.getLogicEndTime()}"
                mEditContext.mixMuxUIClip[key] = MixMuxAutoClipVO(textSlice.sliceText, textSlice.getLogicStartTime(), textSlice.getLogicEndTime())
            }
        }
        val captionClips = mEditContext.txtSign.allCaptionClips
        for (captionClip in captionClips) {
            mEditContext.editorEngine.removeCaption(captionClip)
        }
        onEndProgress()
        onProcessSuccess()
        return processorName()
    }

    override fun processorName(): String = TAG
    override fun calculateProgressTotal(): Int = 100
    /**
     * Any exception is logged and swallowed, so a failed removal never stops process from
     * reporting success.
     */
    private fun applyRemoveCaption() {
        try {
            var captionClips = mEditContext.txtSign.allCaptionClips
            for (timelineCaption in captionClips) {
                mEditContext.editorEngine.removeCaption(timelineCaption)
                onLogicProgress()
            }
            // 移除样式字幕
            val stickerCaptionTrack = mEditContext.coreTimeLine.stickerCaptionTrackList
            // Sticker caption tracks are looked up again by index, and only MeicamCaptionClip
            // entries in their clip lists are removed.
            if (stickerCaptionTrack != null && stickerCaptionTrack.isNotEmpty()) {
                val count = stickerCaptionTrack.size
                for (i in 0 until count) {
                    val stickerCaptionTrack = mEditContext.coreTimeLine.findStickCaptionTrack(i)
                    if (stickerCaptionTrack != null) {
                        if (stickerCaptionTrack.clipInfoList != null) {
                            if (stickerCaptionTrack.clipInfoList.isNotEmpty()) {
                                for (clipInfo in stickerCaptionTrack.clipInfoList) {
                                    if (clipInfo is MeicamCaptionClip) {
                                        onLogicProgress()
                                        mEditContext.editorEngine.removeCaption(clipInfo)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            YOneLogger.e(" ----${javaClass.name} applyRemoveCaption --> e" + e)
        }
    }

    /**
     * Each removed caption advances progress by one step.
     */
    private fun onLogicProgress() {
        onProgress()
    }

    companion object {
        const val TAG = "mix-mux-do-text-video-complied"
    }
}
