package com.veltatix.myvideo.ui.trackview.impl;

import com.veltatix.myvideo.ui.bean.ITrackClip;
import com.veltatix.myvideo.ui.bean.ThumbnailClip;

/**
 * Clicks on the main track and its side buttons.
 */
public interface OnTrackClickListener {
    /**
     * @param clip        the clicked clip
     * @param isSelected  whether the clip is selected after the click
     * @param isMainTrack whether the click was on the main track
     */
    void onThumbnailClick(ITrackClip clip, boolean isSelected, boolean isMainTrack);

    /**
     * The joint (transition icon) after clip index was clicked.
     */
    void onThumbnailTailClick(int index, ThumbnailClip.TailInfo tailInfo);

    void onAddThumbnailClick();

    void onPipIconClick(int index, long inPoint);

    void toggleOriginalVoice(boolean open);
}
