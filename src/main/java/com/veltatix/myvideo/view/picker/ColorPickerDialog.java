/*
 * Colour dialog built entirely in code. mRgb holds the red, green and blue values, 0 to 255. Each
 * slider writes its own slot, and updatePreview recomposes the colour for the swatch and the hex
 * text. The constructor is private, so dialogs come only from Builder, which attaches the listener
 * after construction. OK reports the composed colour and then dismisses; Cancel dismisses without
 * calling back. The starting colour's alpha is dropped, and the colour handed back is always
 * opaque.
 */
package com.veltatix.myvideo.view.picker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Dialog for choosing any colour with three sliders (red, green, blue) and a preview.
 */
public class ColorPickerDialog extends Dialog {
    /**
     * Index 0 is red, 1 green, 2 blue, matching the slider order and the names array.
     */
    private final int[] mRgb = new int[3];
    private final View mPreview;
    private final TextView mHexText;
    private OnColorPickedListener mListener;

    public interface OnColorPickedListener {
        void onColorPicked(int color);
    }

    private ColorPickerDialog(Context context, int initColor) {
        super(context);
        // Only the colour channels are read, e.g. 0x80FF0000 starts at 255, 0, 0 and its alpha is
        // lost.
        mRgb[0] = Color.red(initColor);
        mRgb[1] = Color.green(initColor);
        mRgb[2] = Color.blue(initColor);
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, padding);
        mPreview = new View(context);
        root.addView(mPreview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (48 * density)));
        mHexText = new TextView(context);
        mHexText.setGravity(Gravity.CENTER);
        root.addView(mHexText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        String[] names = {"R", "G", "B"};
        for (int i = 0; i < 3; i++) {
            // A final copy of the index for the anonymous listener, so each slider writes only its
            // own slot.
            final int channel = i;
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            TextView label = new TextView(context);
            label.setText(names[i]);
            row.addView(label, new LinearLayout.LayoutParams((int) (24 * density), LinearLayout.LayoutParams.WRAP_CONTENT));
            SeekBar seekBar = new SeekBar(context);
            seekBar.setMax(255);
            // Set before the listener is attached, so no callback fires here and mRgb already
            // holds this value.
            seekBar.setProgress(mRgb[i]);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                    mRgb[channel] = progress;
                    updatePreview();
                }

                @Override
                public void onStartTrackingTouch(SeekBar bar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar bar) {
                }
            });
            // Zero width with weight 1 lets the slider take whatever width the label leaves.
            row.addView(seekBar, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            root.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        Button cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> dismiss());
        Button confirm = new Button(context);
        confirm.setText(android.R.string.ok);
        // The callback runs before dismiss, so the listener gets the colour while the dialog is
        // still showing.
        confirm.setOnClickListener(v -> {
            if (mListener != null) {
                mListener.onColorPicked(currentColor());
            }
            dismiss();
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        // Needed because no slider callback ran during setup, so nothing has drawn the starting
        // colour yet.
        updatePreview();
    }

    private int currentColor() {
        // Color.rgb sets alpha to 255, so the result is always opaque.
        return Color.rgb(mRgb[0], mRgb[1], mRgb[2]);
    }

    private void updatePreview() {
        int color = currentColor();
        mPreview.setBackgroundColor(color);
        // Masking off alpha leaves six hex digits, e.g. 255, 128, 0 shows "#FF8000".
        mHexText.setText(String.format("#%06X", color & 0xFFFFFF));
    }

    public static class Builder {
        private final Context mContext;
        private final int mInitColor;
        private OnColorPickedListener mListener;

        public Builder(Context context, int initColor) {
            mContext = context;
            mInitColor = initColor;
        }

        public Builder setOnColorPickedListener(OnColorPickedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * The listener is set on the built dialog; the constructor never calls it, so it being
         * unset until then causes no missed event.
         */
        public ColorPickerDialog build() {
            ColorPickerDialog dialog = new ColorPickerDialog(mContext, mInitColor);
            dialog.mListener = mListener;
            return dialog;
        }
    }
}
