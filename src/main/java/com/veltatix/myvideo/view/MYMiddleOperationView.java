/*
 * Builds its two children in code: the time text at the left edge, vertically centred, and a
 * square play button in the middle. mPlaying mirrors the last updateViewState call, and a click
 * reports that state to the listener without changing it. The caller must call updateViewState
 * after it starts or pauses playback; otherwise both the icon and the state passed on the next
 * click stay stale.
 */
package com.veltatix.myvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltatix.myvideo.interfaces.OnMiddleOperationClickListener;

/**
 * Bar between the preview and the timeline: the play/pause button and the time text.
 */
public class MYMiddleOperationView extends FrameLayout {
    private final TextView mDurationText;
    private final ImageView mPlayButton;
    private boolean mPlaying;
    private OnMiddleOperationClickListener mListener;

    public MYMiddleOperationView(Context context) {
        this(context, null);
    }

    public MYMiddleOperationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Converts dp sizes to pixels, e.g. density 2 gives a 24 px left margin and a 64 px
        // button.
        float density = context.getResources().getDisplayMetrics().density;
        mDurationText = new TextView(context);
        mDurationText.setTextColor(Color.WHITE);
        mDurationText.setTextSize(12);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL);
        textParams.leftMargin = (int) (12 * density);
        addView(mDurationText, textParams);
        mPlayButton = new ImageView(context);
        int size = (int) (32 * density);
        addView(mPlayButton, new LayoutParams(size, size, Gravity.CENTER));
        // The listener gets the state before the click, so false means a play was requested; the
        // view never toggles itself.
        mPlayButton.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onPlayEventCallback(mPlaying);
            }
        });
        // Starts with the play icon and mPlaying false, so the first click reports not playing.
        updateViewState(false);
    }

    public void setDurationText(String text) {
        mDurationText.setText(text);
    }

    public void setOnMiddleOperationClickListener(OnMiddleOperationClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the pause icon while playing and the play icon otherwise.
     */
    public void updateViewState(boolean isPlaying) {
        // Stored so the next click reports this state.
        mPlaying = isPlaying;
        mPlayButton.setImageResource(isPlaying ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }
}
