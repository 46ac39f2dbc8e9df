/*
 * Describes the pending edit for the helper's state machine: Idle means nothing to do, and each
 * other case carries the clips it acts on.
 */
package com.dranero.yyjj.ui.yone.util

import com.veltatix.engine.bean.MeicamVideoClip
import com.veltatix.myvideo.ui.bean.ITrackClip

// Sealed class representing different video edit states
sealed class VideoEditState {
    object Idle : VideoEditState()
    data class Split(val iTrackClip: ITrackClip, val videoClip: MeicamVideoClip) : VideoEditState()
    data class Delete(val iTrackClip: ITrackClip, val videoClip: MeicamVideoClip) : VideoEditState()
    /**
     * actionType holds the partition or delete code taken from the undo record that is being
     * reversed.
     */
    data class Recover(
        val iTrackClip: ITrackClip,
        val videoClip: MeicamVideoClip,
        val actionType: Int
    ) : VideoEditState()
}
