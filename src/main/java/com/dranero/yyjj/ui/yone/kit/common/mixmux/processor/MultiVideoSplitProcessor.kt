/*
 * Trims the head and tail of each clip on video track 0 by the amounts in a list of split entries,
 * matched to clips by position. Before cutting, it checks that enough footage remains. Any failure
 * ends progress, reports failure and shows a toast. The processor name is returned either way.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.processor

import com.veltatix.base.utils.secondsToMicroseconds
import com.veltatix.base.utils.ToastUtils
import com.veltatix.engine.command.VideoTrackCommand
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.vo.VideoPlusSplitVO

/**
 *
 * <p>
 * 多段剪辑的处理
 */
class MultiVideoSplitProcessor(private val editContext: YoneEditorContext,
                               private val videoPlusSplitVOList: List<VideoPlusSplitVO>?) : AbstractProcessor() {


    companion object {
        const val TAG = "multi-video-split-processor"
    }


    override fun process(): String {
        // This is the shared exit for a missing list or track. It ends progress, reports failure
        // with an empty message, asks the user to retry and returns the name, so callers can
        // return its result directly.
        val showError: () -> String = {
            onEndProgress()
            onProcessFailed("")
            ToastUtils.showLong("请重试")
            processorName()
        }

        if (videoPlusSplitVOList == null) {
            return showError()
        }

        val videoTrack = editContext.coreTimeLine.getVideoTrack(0)
        if (videoTrack == null) {
            return showError()
        }
        editContext.transferCore.videoPlusSplitVOList = videoPlusSplitVOList
        val size = videoTrack.clipCount
        // Each split adds one clip and each removal takes one away, so the clip count and the
        // positions of later clips are unchanged and index keeps matching the list entry.
        for (index in 0 until size) {
            onProgress()
            val videoPlusSplitVO = videoPlusSplitVOList[index]
            val sumTrimOut = videoPlusSplitVO.startPoint + videoPlusSplitVO.endPoint
            if (videoPlusSplitVO.startPoint > 0 || videoPlusSplitVO.endPoint > 0) {
                val videoClip = videoTrack.getVideoClip(index)
                if (videoClip != null) {
                    // 校验剩余视频是否少于 1 秒
                    if (videoClip.trimOut - videoClip.trimIn - sumTrimOut < 1L.secondsToMicroseconds()) {
                        onEndProgress()
                        onProcessFailed("")
                        ToastUtils.showLong("第${index + 1} 个视频需要保留至少1秒")
                        return processorName()
                    }
                    // The tail is cut first, while the clip still has its original index and
                    // inPoint. For example, with inPoint 0, outPoint 10 s and endPoint 2 s, it
                    // splits at 8 s and removes the piece after the split.
                    if (videoPlusSplitVO.endPoint > 0) {
                        val endPoint = videoClip.outPoint - videoPlusSplitVO.endPoint
                        val splitVideoClip = VideoTrackCommand.split(videoTrack, videoClip.index, endPoint)
                        if (splitVideoClip != null) {
                            VideoTrackCommand.removeVideoClip(videoTrack, splitVideoClip.index, false)
                        }
                    }
                    if (videoPlusSplitVO.startPoint > 0) {
                        val startPoint = videoClip.inPoint + videoPlusSplitVO.startPoint
                        // The returned clip is the part after startPoint, so the piece just before
                        // it, the head, is removed.
                        val splitVideoClip = VideoTrackCommand.split(videoTrack, videoClip.index, startPoint)
                        if (splitVideoClip != null) {
                            VideoTrackCommand.removeVideoClip(videoTrack, splitVideoClip.index - 1, false)
                        }
                    }
                }
            }
        }
        onEndProgress()
        onProcessSuccess()
        return processorName()
    }

    override fun processorName(): String {
        return TAG
    }

    /**
     * 计算进度
     *
     * @return 进度计数
     */
    override fun calculateProgressTotal(): Int {
        return 100
    }


}
