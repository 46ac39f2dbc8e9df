package com.veltatix.myvideo.ui.trackview.impl;

import com.veltatix.myvideo.ui.bean.ITrackClip;

/**
 * Scrolling, selecting and reordering on the main track.
 */
public interface OperationListener {
    /**
     * @param timelinePosition position under the centre line, in microseconds
     * @param fromUser         whether the user scrolled (not a scroll made by code)
     * @param scrollX          horizontal scroll of the track, in pixels
     * @param scrollY          vertical scroll of the track, in pixels
     */
    void onTimeScroll(long timelinePosition, boolean fromUser, int scrollX, int scrollY);

    /**
     * @return whether the move was applied
     */
    boolean onThumbnailMove(int fromIndex, int toIndex);

    /**
     * @param clip the selected clip, null when nothing is selected
     */
    void onSelectedChanged(ITrackClip clip);
}
