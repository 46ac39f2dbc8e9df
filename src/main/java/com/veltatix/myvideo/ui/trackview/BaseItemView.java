/*
 * Draws one secondary-track clip as a rounded bar. The bar takes the clip's own colour, or a
 * colour picked from its type when the clip reports 0. On it go the clip's display name, or its
 * type when the name is empty, cut with an ellipsis to fit, and one dot per key frame, orange for
 * the selected one. Key frame selection turns a timeline position into clip time, asks
 * KeyFrameInfo.select with a 4 dp tolerance, then redraws. While the clip is selected, a HandView
 * is attached from within this package.
 */
package com.veltatix.myvideo.ui.trackview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;

import com.veltatix.myvideo.ui.bean.BaseUIClip;
import com.veltatix.myvideo.ui.bean.KeyFrameInfo;
import com.veltatix.myvideo.util.PixelPerMicrosecondUtil;

/**
 * One clip block of the track view: a coloured bar with the clip's name and key frame marks.
 */
public class BaseItemView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final BaseUIClip mBaseUIClip;
    private HandView mHandView;

    public BaseItemView(Context context, BaseUIClip baseUIClip) {
        super(context);
        mBaseUIClip = baseUIClip;
        mDensity = context.getResources().getDisplayMetrics().density;
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextSize(11 * mDensity);
    }

    public BaseUIClip getBaseUIClip() {
        return mBaseUIClip;
    }

    /**
     * The frame with handles while this clip is selected, else null.
     */
    public HandView getHandView() {
        return mHandView;
    }

    /**
     * Package-private, so only the track view classes attach or detach the frame.
     */
    void setHandView(HandView handView) {
        mHandView = handView;
    }

    /**
     * Selects the key frame under the given timeline position (within 4 dp), or none.
     */
    public void checkKeyFrame(long timelinePosition) {
        KeyFrameInfo keyFrameInfo = mBaseUIClip.getKeyFrameInfo();
        // Turns timeline time into source time. For example, with inPoint 2,000,000, trimIn
        // 500,000 and position 3,000,000, clipTime is 1,500,000.
        long clipTime = timelinePosition - mBaseUIClip.getInPoint() + mBaseUIClip.getTrimIn();
        // 4 dp is first turned into pixels and then into a duration, so the tolerance follows the
        // timeline's current pixel-to-time scale.
        keyFrameInfo.select(clipTime, PixelPerMicrosecondUtil.lengthToDuration((int) (4 * mDensity)));
        // Redraws so the newly selected or cleared dot changes colour.
        invalidate();
    }

    /**
     * @return the selected key frame time, or KeyFrameInfo.NO_SELECTED
     */
    public long getKeyFrameSelectedPoint() {
        return mBaseUIClip.getKeyFrameInfo().getSelectedPoint();
    }

    /**
     * Null and unknown types both get the same grey-blue as the default branch; "caption" and
     * "txt" share one colour, as do "video" and "image".
     */
    private int colorOfType(String type) {
        if (type == null) {
            return 0xFF607D8B;
        }
        switch (type) {
            case "audio":
                return 0xFF3F51B5;
            case "caption":
            case "txt":
                return 0xFFE53935;
            case "compound_caption":
                return 0xFFFB8C00;
            case "sticker":
                return 0xFF43A047;
            case "sign":
                return 0xFF1E88E5;
            case "video":
            case "image":
                return 0xFF8E24AA;
            default:
                return 0xFF607D8B;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int color = mBaseUIClip.getBackGroundColor();
        // 0 means the clip has no colour of its own; TrackUIClip always returns 0, so its clips
        // are coloured by type.
        mPaint.setColor(color != 0 ? color : colorOfType(mBaseUIClip.getType()));
        float radius = 3 * mDensity;
        canvas.drawRoundRect(0, 0, getWidth(), getHeight(), radius, radius, mPaint);
        String name = mBaseUIClip.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = mBaseUIClip.getType();
        }
        if (!TextUtils.isEmpty(name)) {
            float padding = 6 * mDensity;
            // The width is clamped at 0 so a bar narrower than the two paddings (12 dp) never
            // passes a negative width.
            CharSequence text = TextUtils.ellipsize(name, new android.text.TextPaint(mTextPaint),
                    Math.max(0, getWidth() - 2 * padding), TextUtils.TruncateAt.END);
            // Ascent is negative, so subtracting half of descent plus ascent centres the text
            // vertically on the bar.
            float baseline = getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2;
            canvas.drawText(text.toString(), padding, baseline, mTextPaint);
        }
        KeyFrameInfo keyFrameInfo = mBaseUIClip.getKeyFrameInfo();
        for (Long atTime : keyFrameInfo.getKeyFrameList()) {
            // x is measured from trimIn because the bar's left edge shows the clip's trim in: a
            // key frame at trimIn is drawn at x 0.
            float x = PixelPerMicrosecondUtil.durationToLength(atTime - mBaseUIClip.getTrimIn());
            // Compares against getSelectedPoint, which is NO_SELECTED (-1) when nothing is chosen,
            // so then every dot is white.
            mPaint.setColor(atTime == keyFrameInfo.getSelectedPoint() ? 0xFFFF5722 : Color.WHITE);
            canvas.drawCircle(x, getHeight() - 5 * mDensity, 3 * mDensity, mPaint);
        }
    }
}
