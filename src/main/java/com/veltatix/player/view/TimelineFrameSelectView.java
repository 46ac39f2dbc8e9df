/*
 * Draws a horizontally scrolling strip of thumbnails for each clip of a video track under a fixed
 * centre line. The strip is padded by half the view width on both sides, so scroll offset 0 puts
 * the start of the track under the line. pixelPerMicrosecond links scroll offsets and timeline
 * times, making one second of track as wide as the view is tall. The strip's width is measured
 * from the track duration, so setTrackData and size changes request a new layout. Thumbnails come
 * from the engine's icon generator cache, and missing ones are requested and redrawn later.
 */
package com.veltatix.player.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;

import com.meicam.sdk.NvsIconGenerator;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;

/**
 * Frame strip of a video track for picking one frame: the strip scrolls under a fixed centre line,
 * and the scroll position stands for a time on the timeline. One frame picture covers one second.
 */
public class TimelineFrameSelectView extends FrameLayout {
    /**
     * One second in microseconds, the time that one square frame cell spans.
     */
    private static final long FRAME_DURATION = 1000 * 1000L;
    private final FrameScrollView mScrollView;
    private final FrameStripView mStripView;
    private MeicamVideoTrack mTrack;
    private OnScrollListener mOnScrollListener;

    public interface OnScrollListener {
        void onScrollChanged(int scrollX, int oldScrollX);
    }

    public TimelineFrameSelectView(Context context) {
        this(context, null);
    }

    public TimelineFrameSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScrollView = new FrameScrollView(context);
        mScrollView.setHorizontalScrollBarEnabled(false);
        mScrollView.setOverScrollMode(OVER_SCROLL_NEVER);
        mStripView = new FrameStripView(context);
        mScrollView.addView(mStripView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        addView(mScrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        View centerLine = new View(context);
        centerLine.setBackgroundColor(Color.WHITE);
        int lineWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
        addView(centerLine, new LayoutParams(lineWidth, LayoutParams.MATCH_PARENT, Gravity.CENTER_HORIZONTAL));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The strip has half the width of empty space before and after the frames.
        post(mStripView::requestLayout);
    }

    public void setTrackData(MeicamVideoTrack track) {
        mTrack = track;
        mStripView.requestLayout();
        mStripView.invalidate();
    }

    public void setOnScrollListener(OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    private float pixelPerMicrosecond() {
        // The cell width equals the view height, so cells are square. Before layout, when the
        // height is 0, a 48 dp fallback keeps the scale above zero. Example: a height of 96 px
        // gives 96 / 1,000,000 = 0.000096 px per microsecond.
        int frameWidth = getHeight() > 0 ? getHeight() : (int) (48 * getResources().getDisplayMetrics().density);
        return frameWidth / (float) FRAME_DURATION;
    }

    /**
     * Timeline time at the centre line for the given scroll position, within the track.
     */
    public long getScrollTimeInTimeline(int scrollX) {
        // The strip begins with half a view of padding, so scrollX itself is the distance from the
        // track start to the centre line. Example: at 0.000096 px/µs, scrollX 192 gives 2,000,000
        // µs. The result is clamped to 0..duration, and a null track clamps every value to 0.
        long time = (long) (scrollX / pixelPerMicrosecond());
        long duration = mTrack != null ? mTrack.getDuration() : 0;
        return Math.max(0, Math.min(time, duration));
    }

    /**
     * Scrolls so the given timeline time is under the centre line.
     */
    public void smoothScrollTo(Long duration) {
        if (duration == null) {
            return;
        }
        // Posted so it runs after any pending layout, because the scroll view limits scrolling to
        // the strip's measured width.
        post(() -> mScrollView.smoothScrollTo((int) (duration * pixelPerMicrosecond()), 0));
    }

    private class FrameScrollView extends HorizontalScrollView {
        FrameScrollView(Context context) {
            super(context);
        }

        @Override
        protected void onScrollChanged(int l, int t, int oldl, int oldt) {
            super.onScrollChanged(l, t, oldl, oldt);
            if (mOnScrollListener != null) {
                // Only the horizontal offsets are passed on; getScrollTimeInTimeline turns them
                // into a time.
                mOnScrollListener.onScrollChanged(l, oldl);
            }
        }
    }

    private class FrameStripView extends View {
        private final Paint mPaint = new Paint();
        private final Rect mSrc = new Rect();
        private final RectF mDst = new RectF();

        FrameStripView(Context context) {
            super(context);
            mPaint.setColor(0xFF424242);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int half = TimelineFrameSelectView.this.getWidth() / 2;
            long duration = mTrack != null ? mTrack.getDuration() : 0;
            // The width is the track length in pixels plus half a view width on each side, so the
            // end of the track can also reach the centre line. Example: with a 1080 px view and a
            // 10 s track at 0.000096 px/µs, the width is 960 + 1080 = 2040 px.
            int width = (int) (duration * pixelPerMicrosecond()) + half * 2;
            setMeasuredDimension(width, MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mTrack == null) {
                return;
            }
            NvsIconGenerator iconGenerator = EditorEngine.getInstance().getIconGenerator();
            float start = TimelineFrameSelectView.this.getWidth() / 2f;
            float frameWidth = getHeight();
            float scale = pixelPerMicrosecond();
            boolean waiting = false;
            for (int i = 0; i < mTrack.getClipCount(); i++) {
                MeicamVideoClip clip = mTrack.getVideoClip(i);
                if (clip == null) {
                    continue;
                }
                float left = start + clip.getInPoint() * scale;
                float right = start + clip.getOutPoint() * scale;
                // This grey background stays visible in cells whose thumbnails are not cached yet.
                canvas.drawRect(left, 0, right, getHeight(), mPaint);
                canvas.save();
                // The clip rectangle keeps a clip's last, partial cell from drawing over the next
                // clip.
                canvas.clipRect(left, 0, right, getHeight());
                for (float x = left; x < right; x += frameWidth) {
                    // Converts the cell's offset back to clip time and multiplies it by speed to
                    // get source time. Example: at speed 2, the cell 1 s into the clip asks for
                    // trimIn + 2 s.
                    long timeInClip = (long) ((x - left) / scale * clip.getSpeed());
                    // Image clips request position 0 for every cell.
                    long position = "image".equals(clip.getVideoType()) ? 0 : clip.getTrimIn() + timeInClip;
                    Bitmap bitmap = iconGenerator == null ? null : iconGenerator.getIconFromCache(clip.getFilePath(), position, 0);
                    if (bitmap == null) {
                        if (iconGenerator != null) {
                            // Asks the generator for the missing icon. The cell stays grey, and
                            // waiting schedules a redraw.
                            iconGenerator.getIcon(clip.getFilePath(), position, 0);
                            waiting = true;
                        }
                        continue;
                    }
                    // Takes the centre square of the bitmap so it fills the square cell without
                    // stretching.
                    int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
                    mSrc.set((bitmap.getWidth() - size) / 2, (bitmap.getHeight() - size) / 2,
                            (bitmap.getWidth() + size) / 2, (bitmap.getHeight() + size) / 2);
                    mDst.set(x, 0, x + frameWidth, getHeight());
                    canvas.drawBitmap(bitmap, mSrc, mDst, null);
                }
                canvas.restore();
            }
            if (waiting) {
                // Redraws every 300 ms for as long as any requested icon is still missing from the
                // cache.
                postInvalidateDelayed(300);
            }
        }
    }
}
