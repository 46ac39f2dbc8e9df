/*
 * Cuts the editor's main video down to the time ranges held in mixMuxUIClip, then clears captions,
 * reporting progress and success to the AbstractProcessor base. When mixMuxUIClip is empty,
 * process only fills it from the slice text ranges, removes captions and finishes. Otherwise it
 * copies the first clip's file onto a new track and splits that track at each range's ends. It
 * then keeps the pieces whose bounds match a range, drops the first track, and hands the kept
 * indices to YoneTaskHandler. Its onFinish removes the other pieces, adds transitions and
 * backgrounds and removes captions, and calculateProgressTotal must count the same onLogicProgress
 * calls.
 */
package com.dranero.yyjj.ui.yone.kit.common.mixmux.processor

import com.dranero.yyjj.MyApplication
import com.veltatix.base.utils.secondsToMicroseconds
import com.veltatix.base.utils.Utils
import com.veltatix.base.utils.YOneLogger
import com.veltatix.engine.EditorEngine
import com.veltatix.engine.bean.MeicamCaptionClip
import com.veltatix.engine.command.VideoTrackCommand
import com.zentazo.edit_business.base.AbstractProcessor
import com.zentazo.edit_platform.YoneEditorContext
import com.zentazo.edit_platform.data.YoneDataManager
import com.zentazo.edit_platform.vo.MixMuxAutoClipVO
import com.zentazo.lib_base.YoneTaskHandler
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

class MixMuxRemoveClipProcessor(val mEditContext: YoneEditorContext) : AbstractProcessor() {
    override fun process(): String {

        // Each launch below is joined before the next step, so ranges are fully built before
        // splitting and indices are collected only after all splits.
        runBlocking {
            //taken the script,if is restoration,the mixMuxUIClip will be has some values,else if mixMuxUIClip is empty ,don't use restoration data
            if (mEditContext.mixMuxUIClip.isEmpty()) {
                //if not use restoration , clear all caption ,recreate caption later
                for (aSlice in mEditContext.sliceSign.slicesList) {
                    val textSlices = aSlice.sliceText.textSlices
                    for (textSlice in textSlices) {
                        // Keys use the logic bounds, so start 2000000 and end 4000000 give
                        // "2000000-4000000"; text slices with equal bounds overwrite one entry.
                        mEditContext.mixMuxUIClip["${textSlice.logicStartTime}-${textSlice.logicEndTime}"] =
                            MixMuxAutoClipVO(
                                textSlice.sliceText,
                                textSlice.logicStartTime,
                                textSlice.logicEndTime
                            )
                    }
                }
                // Only captions in allCaptionClips are removed on this path, and no
                // onLogicProgress is called, matching the 0 that calculateProgressTotal returns
                // here.
                for (captionClip in mEditContext.txtSign.allCaptionClips) {
                    mEditContext.editorEngine.removeCaption(captionClip)
                }
                onEndProgress()
                onProcessSuccess()
                return@runBlocking
            }
            // The new track holds one clip of the first clip's file; all cuts happen on it while
            // track 0 stays untouched until it is removed.
            val videoTrack = mEditContext.coreTimeLine.getVideoTrack(0)
            val appendVideoTrack = mEditContext.coreTimeLine.appendVideoTrack()
            appendVideoTrack.appendVideoClip(videoTrack.getVideoClip(0).filePath)
            val slicePoint = ArrayList<Array<Long>>()

            val sliceDescList = ArrayList<String>()
            launch {
                mEditContext.mixMuxUIClip.map {
                    it.value
                }.toMutableList().apply { sortBy { it.inPoint } }.forEach {
                    slicePoint.add(arrayOf(it.inPoint, it.outPoint))
                    sliceDescList.add("${it.inPoint}-${it.outPoint}")
                }
            }.join()

            launch {
                for (point in slicePoint) {
                    //先按照后边分割
                    val track = VideoTrackCommand.split(
                        appendVideoTrack,
                        appendVideoTrack.clipCount - 1,
                        point[1],
                        true
                    )
                    //再按照前边分割
                    if (track != null) {
                        // The out-point split comes first on the last clip, so this in-point split
                        // targets the clip just before the one the first split returned.
                        VideoTrackCommand.split(
                            appendVideoTrack,
                            track.index - 1,
                            point[0],
                            true
                        )
                    }
                }
            }.join()


            val indexList = ArrayList<Int>()
            launch {
                for (i in 0 until appendVideoTrack.clipCount) {
                    val videoClip = appendVideoTrack.getVideoClip(i)
                    // Pieces between or outside the ranges fail this exact string match and are
                    // not listed.
                    if (sliceDescList.contains("${videoClip.inPoint}-${videoClip.outPoint}")) {
                        indexList.add(videoClip.index)
                    }
                }
            }.join()
            // onFinish later reads track 0 again rather than appendVideoTrack.
            mEditContext.coreTimeLine.removeVideoTrack(0)
            // The second entry of the transition list is used; if it is null, transitions are
            // simply skipped.
            val transition = YoneDataManager.getTransition(MyApplication.application)[1]
            var placedCount = 0

            // End of progress and success are reported from onFinish, not after runBlocking.
            YoneTaskHandler(Utils.getApp(), indexList, object : YoneTaskHandler.IHandleTaskCallBack<List<Int>> {
                override fun onDoTask(mlist: List<Int>?) {
                    if (mlist != null) {
                        // Each index gives one onLogicProgress call, which calculateProgressTotal
                        // counts through the clip count of track 0.
                        for (i in mlist) {
                            onLogicProgress()
                            // Kept pieces are gathered at the front in timeline order, and placedCount
                            // counts how many are placed.
                            appendVideoTrack.moveClip(appendVideoTrack.getVideoClip(i).index, placedCount)
                            placedCount++
                        }
                    }
                }

                override fun onFinish() {
                    // Every clip from placedCount on is a piece outside the ranges and is removed. The
                    // loop stops once no clip is left at placedCount.
                    while (appendVideoTrack.clipCount >= placedCount) {
                        val videoClip = appendVideoTrack.getVideoClip(placedCount)
                        if (null != videoClip) {
                            appendVideoTrack.removeVideoClip(videoClip.index, false)
                        } else {
                            break
                        }
                    }

                    val videoTrack = mEditContext.coreTimeLine.getVideoTrack(0)
                    // Starts from the first clip's trimOut, or 0 when the track has no clip.
                    var trimOut = videoTrack.getVideoClip(0)?.trimOut ?: 0L

                    for (i in 1 until videoTrack.clipCount) {
                        val videoClip = videoTrack.getVideoClip(i)
                        // Example: a previous trimOut of 4000000 and this trimIn of 6000000 differ
                        // by 2000000, more than 1000000, so the transition is applied at this
                        // clip's index.
                        if (videoClip.trimIn - trimOut > 1L.secondsToMicroseconds()) {
                            if (transition != null) {
                                EditorEngine.getInstance().applyTransition(transition, videoClip.index, 150000)
                            }
                        }
                        trimOut = videoClip.trimOut
                        // Every clip from index 1 gets the same background update; the first clip
                        // is handled separately below.
                        mEditContext.editorEngine.updateBlurAndColorBackground(videoClip, "500", 2)
                    }
                    if (videoTrack.getVideoClip(0) != null) {
                        mEditContext.editorEngine.updateBlurAndColorBackground(videoTrack.getVideoClip(0), "500", 2)
                    }

                    // Captions are removed last; failures inside are logged and swallowed, so
                    // onEndProgress and onProcessSuccess still run.
                    applyRemoveCaption()
                    onEndProgress()
                    onProcessSuccess()
                }
            })

        }
        return processorName()


    }

    /**
     * Removes captions first from allCaptionClips, then each MeicamCaptionClip found in the
     * sticker and caption tracks, calling onLogicProgress once per removal as
     * calculateProgressTotal expects.
     */
    private fun applyRemoveCaption() {
        try {
            //Delete all subtitles
            val allCaptionClips = mEditContext.txtSign.allCaptionClips
            for (captionClip in allCaptionClips) {
                mEditContext.editorEngine.removeCaption(captionClip)
                onLogicProgress()
            }
            val list = mEditContext.coreTimeLine.stickerCaptionTrackList
            if (list != null && list.size > 0) {
                for (i in 0 until list.size) {
                    val captionTrack = mEditContext.coreTimeLine.findStickCaptionTrack(i)
                    if (captionTrack != null) {
                        val captionClipList = captionTrack.clipInfoList
                        if (captionClipList != null && captionClipList.size > 0) {
                            for (clipInfo in captionClipList) {
                                if (clipInfo is MeicamCaptionClip) {
                                    onLogicProgress()
                                    mEditContext.editorEngine.removeCaption(clipInfo)
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            YOneLogger.e(" ----" + this.javaClass.name + " applyRemoveCaption --> e" + e)
        }

    }

    override fun processorName(): String {
        return TAG
    }

    /**
     * Returns 0 for the empty-mixMuxUIClip path; otherwise the clip count of track 0 plus each
     * caption that applyRemoveCaption will remove.
     */
    override fun calculateProgressTotal(): Int {
        if (mEditContext.mixMuxUIClip.isEmpty()) {
            return 0
        }
        val videoTrack = mEditContext.coreTimeLine.getVideoTrack(0)
        var total = videoTrack.clipCount + mEditContext.txtSign.allCaptionClips.size
        val list = mEditContext.coreTimeLine.stickerCaptionTrackList
        if (list != null && list.size > 0) {
            for (i in 0 until list.size) {
                val captionTrack = mEditContext.coreTimeLine.findStickCaptionTrack(i)
                if (captionTrack != null) {
                    val captionClipList = captionTrack.clipInfoList
                    if (captionClipList != null && captionClipList.size > 0) {
                        for (clipInfo in captionClipList) {
                            if (clipInfo is MeicamCaptionClip) {
                                total++
                            }
                        }
                    }
                }
            }
        }
        return total
    }

    /**
     * Single point through which this class reports progress to the base class's onProgress.
     */
    private fun onLogicProgress() {
        onProgress()
    }

    companion object {
        /**
         * Also returned from process through processorName.
         */
        const val TAG = "mix-mux-remove-clip-processor"
    }
}
