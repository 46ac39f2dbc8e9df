/*
 * Hosts a VideoView centred in a black FrameLayout. Callers drive playback through getVideoView,
 * and release stops playback and hides the whole container.
 */
package com.dranero.yyjj.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Full-size video player on black.
 */
public class VideoPlayView extends FrameLayout {

    private final VideoView videoView;

    public VideoPlayView(Context context) {
        this(context, null);
    }

    public VideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Full width with wrapped height and CENTER gravity: a video shorter than the frame sits
        // in the middle with black bands above and below.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public VideoView getVideoView() {
        return videoView;
    }

    /** Stops playback and frees the player. */
    public void release() {
        videoView.stopPlayback();
        setVisibility(GONE);
    }
}
