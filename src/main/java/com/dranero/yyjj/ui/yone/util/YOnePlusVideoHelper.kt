/*
 * Runs split, delete and undo on the first video track, keeping the engine track and the timeline
 * view in step. Each public action checks its inputs, showing a toast and returning on failure,
 * then sets currentState and hands off to processState, which applies the change. Split and delete
 * push a [timeline clip, engine clip, action code] record onto clipList. recover reads the newest
 * record, and processState pops it after undoing, so undo runs in last-in, first-out order.
 * restore resets the records and flags to the starting state.
 */
package com.dranero.yyjj.ui.yone.util

import com.dranero.yyjj.ui.yone.util.VideoEditState.Delete
import com.dranero.yyjj.ui.yone.util.VideoEditState.Idle
import com.dranero.yyjj.ui.yone.util.VideoEditState.Recover
import com.dranero.yyjj.ui.yone.util.VideoEditState.Split
import com.dranero.yyjj.utils.ToastUtils
import com.veltatix.engine.bean.MeicamVideoClip
import com.veltatix.engine.bean.MeicamVideoTrack
import com.veltatix.myvideo.ui.bean.ITrackClip
import com.veltatix.myvideo.view.MYEditorTimeLine
import com.zentazo.edit_platform.YoneEditorContext

/**
 * one+ 工具合集
 * State Machine
 */
object YOnePlusVideoHelper {

    /**
     * Action codes stored as the third element of each clipList record and compared in the Recover
     * branch.
     */
    private const val partition = 0
    private const val delete = 1
    private const val recover = 2

    // use to store action records and corresponding actions
    private val clipList = mutableListOf<MutableList<Any?>>()

    /**
     * Set by split and delete, and cleared by restore or when undo empties clipList; it is read
     * through isEnableRecover.
     */
    private var isEnableRecoverAction = false
    /**
     * Turned on only by a split, and off again when the last record is undone.
     */
    var isEnableDeleteAction = false
        private set

    val isEnableRecover
        get() = isEnableRecoverAction

    // current action
    private var currentState: VideoEditState = VideoEditState.Idle

    /**
     * Drops all undo records without touching the engine or the timeline, so anything already
     * split or deleted stays as it is.
     */
    fun restore() {
        currentState = VideoEditState.Idle
        isEnableRecoverAction = false
        isEnableDeleteAction = false
        clipList.clear()
    }

    // recover
    fun recover(
        mEditContext: YoneEditorContext?,
        mEditorTrackTimeLine: MYEditorTimeLine?
    ) {
        if (mEditContext == null || mEditorTrackTimeLine == null) return
        if (clipList.isEmpty()) return

        // Peeks at the newest record; it is removed only in processState, once the undo has run.
        val list = clipList.lastOrNull() ?: return
        // Each element is cast back to its expected type; a record of any other shape ends recover
        // silently.
        val trackClip = list[0] as? ITrackClip ?: return
        val videoClip = list[1] as? MeicamVideoClip ?: return
        val actionType= list[2] as? Int ?: return

        currentState = Recover(trackClip, videoClip, actionType)
        processState(mEditContext, mEditorTrackTimeLine)
    }

    //  delete
    fun delete(
        mEditContext: YoneEditorContext?,
        mEditorTrackTimeLine: MYEditorTimeLine?,
    ) {
        val selectedClip = mEditorTrackTimeLine?.mainSelectedClip
        if (mEditorTrackTimeLine == null || selectedClip == null) {
            ToastUtils.show("请选中需要删除的片段")
            return
        }
        // Deletion always targets video track 0 of the engine.
        val track = mEditContext?.editorEngine?.getVideoTrack(0)
        if (mEditContext == null || track == null) {
            ToastUtils.show("片段删除失败")
            return
        }
        // Refuses to delete when the track has one clip or none, so the track never becomes empty.
        if (track.clipCount <= 1) {
            ToastUtils.show("至少保留一个片段")
            return
        }
        // The engine clip is looked up by the timeline clip's index, so the engine and timeline
        // clips are matched by position.
        val clipData = track.getVideoClip(selectedClip.indexInTrack)
        if (clipData == null) {
            ToastUtils.show("片段状态异常")
            return
        }
        currentState = Delete(selectedClip, clipData)
        processState(mEditContext, mEditorTrackTimeLine)
    }

    // partition
    fun partition(
        mEditContext: YoneEditorContext?,
        mEditorTrackTimeLine: MYEditorTimeLine?
    ) {
        val selectedClip = mEditorTrackTimeLine?.mainSelectedClip
        if (mEditContext == null || mEditorTrackTimeLine == null || selectedClip == null) {
            ToastUtils.show("请选中需要分割的片段")
            return
        }
        // The split point is the current playhead position of the core timeline.
        val timePosition = mEditContext.coreTimeLine.currentPosition
        val track = mEditContext.editorEngine.getVideoTrack(0)
        val clipInfo = track.getClipByTimelinePosition(timePosition)
        if (clipInfo == null) {
            ToastUtils.show("分割点不可用更换分割点")
            return
        }

        // Splits the engine clip in place; the clip at the same index is then read again after the
        // split.
        val splitVideoClip = track.splitVideoClip(clipInfo.index, timePosition)
        val clip = track.getVideoClip(clipInfo.index) ?: return
        val timelineInPoint: Long
        val timelineOutPoint: Long
        // With no new engine clip, both values fall back to the re-read clip's trimOut; for
        // example, a trimOut of 5000 gives an in and out of 5000.
        if (splitVideoClip == null) {
            timelineInPoint = clip.trimOut
            timelineOutPoint = clip.trimOut
        } else {
            timelineInPoint = splitVideoClip.inPoint
            timelineOutPoint = splitVideoClip.trimIn
        }

        // Create a new track clip and assign content
        val newITrackClip = mEditorTrackTimeLine.splitMainTrackClip(
            clip.index,
            clip.outPoint,
            clip.trimOut,
            timelineInPoint,
            timelineOutPoint
        )
        if (newITrackClip == null) {
            ToastUtils.show("分割点不可用更换分割点")
            return
        }
        // The state keeps the new timeline clip together with the engine clip at the split index,
        // so undo can merge them back.
        currentState = Split(newITrackClip, clip)
        processState(mEditContext, mEditorTrackTimeLine)
    }

    private fun processState(
        mEditContext: YoneEditorContext,
        mEditorTrackTimeLine: MYEditorTimeLine
    ) {
        when (val state = currentState) {
            is Idle -> Unit
            is Split -> {
                mEditorTrackTimeLine.updateThumbnail(state.iTrackClip, true)
                mEditorTrackTimeLine.notShowSpanView()
                // The record layout is [timeline clip, engine clip, action code], the same order
                // recover casts back.
                clipList.add(mutableListOf(state.iTrackClip, state.videoClip, partition))
                isEnableDeleteAction = true
                isEnableRecoverAction = true
            }
            is Delete -> {
                // The record is stored before deletion, so the clip objects stay reachable for
                // undo.
                clipList.add(mutableListOf(state.iTrackClip, state.videoClip, delete))
                mEditContext.editorEngine.deleteClip(
                    state.videoClip,
                    state.videoClip.trackIndex,
                    false
                )
                // Remove the clip from the main track
                mEditorTrackTimeLine.deleteMainTrackClip(state.iTrackClip.indexInTrack)
                // Delete enables undo but leaves isEnableDeleteAction unchanged.
                isEnableRecoverAction = true
            }
            is Recover -> {
                // Undo works on engine video track 0, the same track that split and delete use.
                val track: MeicamVideoTrack = mEditContext.editorEngine.getVideoTrack(0)
                // Undoing a split merges the split-off clip into its left neighbour. For a
                // timeline clip at index 3, engine clip 2 is merged, timeline clip 2 takes over
                // clip 3's outPoint and trimOut, and clip 3 is removed from the view.
                if (state.actionType == partition) {
                    if (state.iTrackClip.indexInTrack > 0) {
                        val findMainTrackIndex = state.iTrackClip.indexInTrack - 1
                        val findTrackClip = mEditorTrackTimeLine.findMainTrackClip(findMainTrackIndex) ?: return
                        track.mergeVideoClip(findMainTrackIndex)
                        // update data
                        findTrackClip.outPoint = state.iTrackClip.outPoint
                        findTrackClip.trimOut = state.iTrackClip.trimOut
                        // Delete split point
                        mEditorTrackTimeLine.deleteMainTrackClip(state.iTrackClip)
                        // update UI
                        mEditorTrackTimeLine.changeMainTrackClipInAndOut(
                            findTrackClip,
                            mEditContext.coreTimeLine.duration
                        )
                        // update thumbnail image
                        mEditorTrackTimeLine.updateThumbnail(findTrackClip, false)
                        mEditorTrackTimeLine.notShowSpanView()
                    }
                } else if (state.iTrackClip.indexInTrack >= track.clipCount) {
                    // Append to the end of the track
                    track.addVideoClip(
                        state.videoClip,
                        state.videoClip.inPoint,
                        state.videoClip.trimIn,
                        state.videoClip.trimOut
                    )
                    // A deleted clip whose old index is at or past the clip count is re-added as
                    // the same object at the end; for example, index 4 on a track that now holds 4
                    // clips.
                    mEditorTrackTimeLine.addMainTrackClip(state.iTrackClip.indexInTrack, state.iTrackClip)
                } else {
                    // Insert at the clip's original position
                    track.addVideoClip(
                        state.videoClip.filePath,
                        state.videoClip.index,
                        state.videoClip.trimIn,
                        state.videoClip.trimOut
                    )
                    // For a middle position, the clip is rebuilt from its file path at its stored
                    // index with the original trims.
                    mEditorTrackTimeLine.addMainTrackClip(state.iTrackClip.indexInTrack, state.iTrackClip)
                }
                // The undone record is popped here, so the next recover reaches the record before
                // it.
                clipList.removeLast()
                // Once no records remain, both action flags are turned off.
                if (clipList.isEmpty()) {
                    isEnableRecoverAction = false
                    isEnableDeleteAction = false
                }
            }
        }
    }
}
