package com.veltatix.player.fragment;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.meicam.sdk.NvsLiveWindowExt;
import com.meicam.sdk.NvsVideoResolution;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.BaseInfo;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamCompoundCaptionClip;
import com.veltatix.engine.bean.MeicamStickerClip;
import com.veltatix.engine.bean.MeicamTimeline;
import com.veltatix.engine.bean.MeicamTimelineVideoFxClip;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.NvsObject;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.engine.command.TimelineFxCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Preview of the engine's current timeline. Over the picture it draws the operation box of the
 * effect being edited (caption, sticker, compound caption) and the box of the selected video clip,
 * and reports touches on the picture and on the boxes.
 */
public class VideoFragment extends Fragment {
    private static final String KEY_FLAG = "flag";
    private static final String KEY_HDR_PREVIEW_MODE = "hdr_preview_mode";
    /**
     * No effect is being edited.
     */
    public static final int EDIT_MODE_NONE = -1;

    private NvsLiveWindowExt mLiveWindow;
    private OperationBoxView mBoxView;
    private int mEditMode = EDIT_MODE_NONE;
    private NvsObject<?> mEditFx;
    private BaseInfo mEditInfo;
    private MeicamVideoClip mTransformClip;
    private boolean mOperationBoxVisible;
    private boolean mVideoClipBoxVisible;
    private boolean mTouchInsideBox;
    private TouchEventListener mTouchEventListener;
    private FxEditListener mFxEditListener;
    private LifeCycleListener mLifeCycleListener;

    /**
     * Touches on the preview. onTouchBoxUp does nothing unless overridden.
     */
    public abstract static class TouchEventListener {
        /**
         * A click on the picture while no box is shown.
         */
        public abstract void onLiveWindowClick(int editMode);

        /**
         * A click beside the shown box.
         */
        public abstract void onClickBoxOutside(int editMode);

        public abstract void onClickBox(int index, int editMode);

        public abstract void onDoubleClickBox(int index, int editMode);

        /**
         * A touch that began in the box ended.
         */
        public void onTouchBoxUp(PointF point, int editMode, boolean isEdited) {
        }
    }

    /**
     * Editing of the effect in the box. onDownClick and onClipAlign do nothing unless overridden.
     */
    public abstract static class FxEditListener {
        /**
         * A click on the picture, to look for the effect under it.
         *
         * @param isDoubleClick whether it was a double click
         */
        public abstract void onCheckSelected(PointF point, boolean isDoubleClick);

        public abstract void onChanged(int editMode, int index);

        public abstract void onDelete(int index);

        /**
         * A touch on the edited effect ended.
         */
        public abstract void onFxEditEnd(int editMode);

        public abstract void onTranslate(NvsObject<?> fx, PointF newTrans, PointF moveValue, int editMode);

        public abstract void onRotationAndScale(NvsObject<?> fx, int editMode);

        /**
         * A touch went down on the edited effect.
         */
        public void onDownClick(NvsObject<?> fx, PointF point, int editMode) {
        }

        public void onClipAlign(int align, int editMode, NvsObject<?> fx) {
        }
    }

    public interface LifeCycleListener {
        /**
         * The preview is ready: its view exists and the timeline is connected.
         */
        void onPresenterCreate();
    }

    public static VideoFragment create(int flag) {
        return create(flag, 0);
    }

    public static VideoFragment create(int flag, int hdrPreviewMode) {
        VideoFragment fragment = new VideoFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_FLAG, flag);
        args.putInt(KEY_HDR_PREVIEW_MODE, hdrPreviewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.BLACK);
        mLiveWindow = new NvsLiveWindowExt(context);
        mLiveWindow.setFillMode(1);
        root.addView(mLiveWindow, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mBoxView = new OperationBoxView(context);
        root.addView(mBoxView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        connectTimelineWithLiveWindow();
        if (mLifeCycleListener != null) {
            mLifeCycleListener.onPresenterCreate();
        }
    }

    public NvsLiveWindowExt getLiveWindow() {
        return mLiveWindow;
    }

    public void setTouchEventListener(TouchEventListener listener) {
        mTouchEventListener = listener;
    }

    public void setFxEditListener(FxEditListener listener) {
        mFxEditListener = listener;
    }

    public void setLifeCycleListener(LifeCycleListener listener) {
        mLifeCycleListener = listener;
    }

    // ---------------------------------------------------------------- playback

    /**
     * Shows the engine's current timeline in this preview.
     */
    public void connectTimelineWithLiveWindow() {
        MeicamTimeline timeline = EditorEngine.getInstance().getCurrentTimeline();
        if (mLiveWindow != null && timeline != null) {
            EditorEngine.getInstance().connectTimeline(timeline, mLiveWindow);
        }
    }

    /**
     * The current timeline was replaced: connect the new one and show its frame at the position.
     */
    public void notifyTimelineChanged() {
        connectTimelineWithLiveWindow();
        EditorEngine engine = EditorEngine.getInstance();
        if (engine.getCurrentTimeline() != null) {
            engine.seekTimeline(engine.getCurrentTimelinePosition(), 0);
        }
        updateBoxes();
    }

    public void seekTimeline(long position, int flag) {
        EditorEngine.getInstance().seekTimeline(position, flag);
        updateBoxes();
    }

    public void playVideo(long start, long end) {
        hideOperationBox();
        EditorEngine.getInstance().playVideo(start, end);
    }

    /**
     * @param flag playback flags; the engine plays with its own
     */
    public void playVideo(long start, long end, int flag) {
        playVideo(start, end);
    }

    public void stopEngine() {
        EditorEngine.getInstance().stop();
    }

    // ---------------------------------------------------------------- effect editing

    /**
     * Starts editing in the given mode (0 captions and stickers, 2 and 3 other panels); a given
     * effect gets the box.
     */
    public void openFxEditMode(int editMode, ClipInfo<?> clip, boolean showBox) {
        mEditMode = editMode;
        mEditFx = clip;
        mOperationBoxVisible = showBox && clip != null;
        updateBoxes();
    }

    /**
     * Drops the edited effect but stays in the mode.
     */
    public void resetFxEditMode() {
        mEditFx = null;
        mEditInfo = null;
        mOperationBoxVisible = false;
        updateBoxes();
    }

    public void closeFxEditMode() {
        mEditMode = EDIT_MODE_NONE;
        resetFxEditMode();
    }

    public NvsObject<?> getEditFx() {
        return mEditFx;
    }

    /**
     * An effect described by info (such as a blur region) is edited; showBox shows its box.
     */
    public void updateEditFx(BaseInfo info, boolean showBox) {
        mEditInfo = info;
        mOperationBoxVisible = showBox;
        // A blur (effect type 2) on the region panel (mode 3): a new box asks for a new blur
        // region over the middle of the picture for the whole video; otherwise the last one is
        // edited.
        MeicamTimeline timeline = EditorEngine.getInstance().getCurrentTimeline();
        if (mEditMode == 3 && info != null && info.getType() == 2 && timeline != null) {
            List<MeicamTimelineVideoFxClip> regions = timeline.getTimelineVideoFxClips();
            if (showBox) {
                MeicamTimelineVideoFxClip blur = TimelineCommand.addTimelineVideoFxInClipList(timeline, "builtin", 0, timeline.getDuration(), "Gaussian Blur");
                if (blur != null) {
                    TimelineFxCommand.setIntensity(blur, 1f);
                    TimelineFxCommand.setFloatVal(blur, "Radius", 80f);
                    float[] region = {-0.5f, 0.5f, 0.5f, 0.5f, 0.5f, -0.5f, -0.5f, -0.5f};
                    TimelineFxCommand.setObjectVal(blur, "region", region);
                    TimelineFxCommand.setRegionData(blur, region);
                    TimelineFxCommand.setRegional(blur, true);
                }
                mEditFx = blur;
            } else if (regions != null && !regions.isEmpty()) {
                mEditFx = regions.get(regions.size() - 1);
                mOperationBoxVisible = true;
            }
        }
        updateBoxes();
    }

    public void updateEditFx(BaseInfo info) {
        updateEditFx(info, false);
    }

    /**
     * Gives the video clip whose box is shown (null for none).
     */
    public void updateTransformFx(MeicamVideoClip clip, boolean showBox) {
        mTransformClip = clip;
        mVideoClipBoxVisible = showBox && clip != null;
        updateBoxes();
    }

    public void updateTransformFx(MeicamVideoClip clip) {
        updateTransformFx(clip, clip != null);
    }

    public void setTransformViewVisible(int visibility) {
        mVideoClipBoxVisible = visibility == View.VISIBLE && mTransformClip != null;
        updateBoxes();
    }

    public void hideOperationBox() {
        mOperationBoxVisible = false;
        mVideoClipBoxVisible = false;
        updateBoxes();
    }

    /**
     * Shows the effect's box only while the position is within the effect.
     */
    public void checkOperationBoxVisible() {
        mOperationBoxVisible = mEditFx instanceof ClipInfo && isAtCurrentPosition((ClipInfo<?>) mEditFx);
        updateBoxes();
    }

    /**
     * Shows the video clip's box only while the position is within the clip.
     */
    public void checkVideoClipOperationBoxVisible() {
        mVideoClipBoxVisible = mTransformClip != null && isAtCurrentPosition(mTransformClip);
        updateBoxes();
    }

    public boolean operationBoxIsVisible() {
        return mOperationBoxVisible;
    }

    private boolean isAtCurrentPosition(ClipInfo<?> clip) {
        long position = EditorEngine.getInstance().getCurrentTimelinePosition();
        return position >= clip.getInPoint() && position < clip.getOutPoint();
    }

    /**
     * Whether the view point lies inside the polygon of the given timeline points.
     */
    public boolean insideOperationBox(List<PointF> vertices, int x, int y) {
        return contains(toViewPoints(vertices), x, y);
    }

    public boolean insideVideoClipOperationBox(int x, int y) {
        return mVideoClipBoxVisible && contains(videoClipBox(), x, y);
    }

    // ---------------------------------------------------------------- geometry

    private List<PointF> fxVertices(NvsObject<?> fx) {
        if (fx instanceof MeicamCaptionClip) {
            return ((MeicamCaptionClip) fx).getBoundingRectangleVertices();
        } else if (fx instanceof MeicamStickerClip) {
            return ((MeicamStickerClip) fx).getBoundingRectangleVertices();
        } else if (fx instanceof MeicamCompoundCaptionClip) {
            return ((MeicamCompoundCaptionClip) fx).getCompoundBoundingVertices(1);
        }
        return null;
    }

    /**
     * Scale from timeline pixels to view pixels, the picture being fitted whole into the view.
     */
    private float timelineToViewScale(NvsVideoResolution resolution) {
        if (mLiveWindow == null || resolution == null || resolution.imageWidth <= 0 || resolution.imageHeight <= 0) {
            return 0;
        }
        return Math.min(mLiveWindow.getWidth() / (float) resolution.imageWidth,
                mLiveWindow.getHeight() / (float) resolution.imageHeight);
    }

    /**
     * Maps timeline points (origin in the centre, y upwards) to view points.
     */
    private List<PointF> toViewPoints(List<PointF> vertices) {
        List<PointF> points = new ArrayList<>();
        if (vertices == null || mLiveWindow == null) {
            return points;
        }
        float scale = timelineToViewScale(EditorEngine.getInstance().getVideoResolution());
        float centerX = mLiveWindow.getWidth() / 2f;
        float centerY = mLiveWindow.getHeight() / 2f;
        for (PointF vertex : vertices) {
            points.add(new PointF(centerX + vertex.x * scale, centerY - vertex.y * scale));
        }
        return points;
    }

    /**
     * The box of the selected video clip: the whole picture.
     */
    private List<PointF> videoClipBox() {
        List<PointF> points = new ArrayList<>();
        NvsVideoResolution resolution = EditorEngine.getInstance().getVideoResolution();
        float scale = timelineToViewScale(resolution);
        if (scale <= 0) {
            return points;
        }
        float halfWidth = resolution.imageWidth * scale / 2f;
        float halfHeight = resolution.imageHeight * scale / 2f;
        float centerX = mLiveWindow.getWidth() / 2f;
        float centerY = mLiveWindow.getHeight() / 2f;
        points.add(new PointF(centerX - halfWidth, centerY - halfHeight));
        points.add(new PointF(centerX - halfWidth, centerY + halfHeight));
        points.add(new PointF(centerX + halfWidth, centerY + halfHeight));
        points.add(new PointF(centerX + halfWidth, centerY - halfHeight));
        return points;
    }

    /**
     * Even-odd test of a point against a polygon.
     */
    private static boolean contains(List<PointF> polygon, float x, float y) {
        if (polygon == null || polygon.size() < 3) {
            return false;
        }
        boolean inside = false;
        for (int i = 0, j = polygon.size() - 1; i < polygon.size(); j = i++) {
            PointF a = polygon.get(i);
            PointF b = polygon.get(j);
            if ((a.y > y) != (b.y > y) && x < (b.x - a.x) * (y - a.y) / (b.y - a.y) + a.x) {
                inside = !inside;
            }
        }
        return inside;
    }

    private void updateBoxes() {
        if (mBoxView != null) {
            mBoxView.invalidate();
        }
    }

    private int editIndex() {
        return mEditFx instanceof ClipInfo ? ((ClipInfo<?>) mEditFx).getIndex() : -1;
    }

    /**
     * Draws the boxes and turns touches into the listener calls.
     */
    private class OperationBoxView extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();
        private final GestureDetector mGestureDetector;

        OperationBoxView(Context context) {
            super(context);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
            mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapConfirmed(MotionEvent e) {
                    onTap(e, false);
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    onTap(e, true);
                    return true;
                }
            });
        }

        private boolean insideEditBox(float x, float y) {
            return mOperationBoxVisible && contains(toViewPoints(fxVertices(mEditFx)), x, y);
        }

        private void onTap(MotionEvent e, boolean doubleTap) {
            PointF point = new PointF(e.getX(), e.getY());
            if (mFxEditListener != null) {
                mFxEditListener.onCheckSelected(point, doubleTap);
            }
            if (mTouchEventListener == null) {
                return;
            }
            if (!mOperationBoxVisible) {
                mTouchEventListener.onLiveWindowClick(mEditMode);
            } else if (insideEditBox(e.getX(), e.getY())) {
                if (doubleTap) {
                    mTouchEventListener.onDoubleClickBox(editIndex(), mEditMode);
                } else {
                    mTouchEventListener.onClickBox(editIndex(), mEditMode);
                }
            } else {
                mTouchEventListener.onClickBoxOutside(mEditMode);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            PointF point = new PointF(event.getX(), event.getY());
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    mTouchInsideBox = insideEditBox(event.getX(), event.getY());
                    if (mTouchInsideBox && mFxEditListener != null) {
                        mFxEditListener.onDownClick(mEditFx, point, mEditMode);
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (mTouchInsideBox) {
                        mTouchInsideBox = false;
                        if (mTouchEventListener != null) {
                            mTouchEventListener.onTouchBoxUp(point, mEditMode, false);
                        }
                        if (mFxEditListener != null) {
                            mFxEditListener.onFxEditEnd(mEditMode);
                        }
                    }
                    break;
                default:
                    break;
            }
            return mGestureDetector.onTouchEvent(event);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (mVideoClipBoxVisible) {
                mPaint.setColor(0xFFFF4081);
                drawPolygon(canvas, videoClipBox());
            }
            if (mOperationBoxVisible) {
                mPaint.setColor(Color.WHITE);
                drawPolygon(canvas, toViewPoints(fxVertices(mEditFx)));
            }
        }

        private void drawPolygon(Canvas canvas, List<PointF> points) {
            if (points.size() < 2) {
                return;
            }
            mPath.reset();
            mPath.moveTo(points.get(0).x, points.get(0).y);
            for (int i = 1; i < points.size(); i++) {
                mPath.lineTo(points.get(i).x, points.get(i).y);
            }
            mPath.close();
            canvas.drawPath(mPath, mPaint);
        }
    }
}
