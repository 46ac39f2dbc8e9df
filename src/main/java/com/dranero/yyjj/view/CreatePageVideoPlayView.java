/*
 * Builds its children in code: a VideoView filling the frame, an ImageView cover on top of it, and
 * a centered play glyph above both, all on black. A tap anywhere on the frame toggles playback.
 * The cover and glyph are hidden while the video plays and return when it completes. The getters
 * expose the cover and the VideoView so an image and a video source can be set from outside.
 */
package com.dranero.yyjj.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * Teaching video of the editor start page: a cover with a play mark; a tap plays the video,
 * the cover returns when it ends.
 */
public class CreatePageVideoPlayView extends FrameLayout {

    private final VideoView videoView;
    private final ImageView thumb;
    private final TextView playMark;

    public CreatePageVideoPlayView(Context context) {
        this(context, null);
    }

    public CreatePageVideoPlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        videoView = new VideoView(context);
        // Added first so the cover and glyph added after it draw over it.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        thumb = new ImageView(context);
        thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumb, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        playMark = new TextView(context);
        playMark.setText("▶");
        playMark.setTextColor(Color.WHITE);
        playMark.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
        addView(playMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        setOnClickListener(v -> {
            if (videoView.isPlaying()) {
                videoView.pause();
                playMark.setVisibility(VISIBLE);
            } else {
                thumb.setVisibility(GONE);
                playMark.setVisibility(GONE);
                videoView.start();
            }
        });
        // At completion the cover also comes back over the last frame, returning the view to its
        // starting look.
        videoView.setOnCompletionListener(mp -> {
            thumb.setVisibility(VISIBLE);
            playMark.setVisibility(VISIBLE);
        });
    }

    public ImageView getThumb() {
        return thumb;
    }

    public VideoView getVideoView() {
        return videoView;
    }
}
