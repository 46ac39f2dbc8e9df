package com.veltatix.myvideo.ui.trackview.impl;

import com.veltatix.myvideo.ui.bean.ITrackClip;

/**
 * Trimming a main-track clip by dragging its head (isHead true) or tail handle.
 */
public interface OnThumbnailTrimListener {
    void onThumbnailTrimStart(ITrackClip clip, boolean isHead);

    void onThumbnailTrim(ITrackClip clip, boolean isHead);

    void onThumbnailTrimComplete(ITrackClip clip, boolean isHead);
}
