/*
 * Vertical layout with a value text stacked over a seek bar. Every change to the progress, the
 * max, the formatter or the hide flag goes through updateText. updateText writes the text at once
 * and moves it over the thumb in a posted task, once the widths can be read. Events from the inner
 * seek bar are forwarded to OnSeekBarListener. The stop event sends the final value together with
 * its text from textOf, so the listener sees the same string as the screen.
 */
package com.veltatix.myvideo.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * A seek bar with its value written above the thumb.
 */
public class MYSeekBarTextView extends LinearLayout {
    private final TextView mTextView;
    private final SeekBar mSeekBar;
    private IntToTextFunction mIntToTextFunction;
    private OnSeekBarListener mOnSeekBarListener;
    private boolean mNeedHideText;

    /**
     * Turns a progress value into the text shown above the thumb.
     */
    public interface IntToTextFunction {
        String parseIntToText(int progress);
    }

    public interface OnSeekBarListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        /**
         * @param progress the value where the thumb was released
         * @param text     the text shown for it
         */
        void onStopTrackingTouch(int progress, String text);
    }

    public MYSeekBarTextView(Context context) {
        this(context, null);
    }

    public MYSeekBarTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTextView = new TextView(context);
        mTextView.setTextColor(Color.WHITE);
        mTextView.setTextSize(11);
        mTextView.setGravity(Gravity.CENTER);
        addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        mSeekBar = new SeekBar(context);
        addView(mSeekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The inner callback fires for user drags and for setProgress calls alike; the text is
        // updated before the outer listener hears of the change.
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateText();
                if (mOnSeekBarListener != null) {
                    mOnSeekBarListener.onProgressChanged(seekBar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (mOnSeekBarListener != null) {
                    mOnSeekBarListener.onStartTrackingTouch(seekBar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mOnSeekBarListener != null) {
                    // Formats with the current function, matching what is displayed above the
                    // thumb.
                    mOnSeekBarListener.onStopTrackingTouch(seekBar.getProgress(), textOf(seekBar.getProgress()));
                }
            }
        });
        updateText();
    }

    /**
     * Without a function the plain decimal is shown, e.g. 42 gives "42".
     */
    private String textOf(int progress) {
        return mIntToTextFunction != null ? mIntToTextFunction.parseIntToText(progress) : String.valueOf(progress);
    }

    /**
     * Writes the value and moves the text over the thumb.
     */
    private void updateText() {
        // GONE frees the text's row, so the seek bar moves to the top of the view.
        mTextView.setVisibility(mNeedHideText ? GONE : VISIBLE);
        mTextView.setText(textOf(mSeekBar.getProgress()));
        // Posted to run later on the UI thread, so the widths of the bar and of the newly set text
        // are read after layout rather than during this call.
        mSeekBar.post(() -> {
            int max = mSeekBar.getMax();
            int trackWidth = mSeekBar.getWidth() - mSeekBar.getPaddingLeft() - mSeekBar.getPaddingRight();
            // E.g. width 600 with 30 px padding each side gives a 540 px track; with max 100 and
            // progress 25, thumbX is 30 + 135 = 165, and 40 px of text shifts it to 145. A max of
            // 0 puts the text at the left padding.
            float thumbX = mSeekBar.getPaddingLeft() + (max > 0 ? trackWidth * mSeekBar.getProgress() / (float) max : 0);
            mTextView.setTranslationX(thumbX - mTextView.getWidth() / 2f);
        });
    }

    public void setIntToTextFunction(IntToTextFunction function) {
        mIntToTextFunction = function;
        // Reformats the current value at once with the new function.
        updateText();
    }

    public void setOnSeekBarChangeListener(OnSeekBarListener listener) {
        mOnSeekBarListener = listener;
    }

    public void setMax(int max) {
        // A new max changes where the thumb sits for the same progress, so the text must be moved
        // again.
        mSeekBar.setMax(max);
        updateText();
    }

    public int getProgress() {
        return mSeekBar.getProgress();
    }

    public void setProgress(int progress) {
        mSeekBar.setProgress(progress);
        // Also updates directly, so the text is refreshed even when the value equals the current
        // one and the seek bar reports no change.
        updateText();
    }

    /**
     * Hides the value text (when the panel shows the value elsewhere).
     */
    public void setNeedHideText(boolean needHideText) {
        mNeedHideText = needHideText;
        updateText();
    }
}
