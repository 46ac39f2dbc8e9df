/*
 * Builds the editor timeline from a main track, a time ruler list, an original-audio strip, a
 * cover container and the trim-handle view, and keeps them aligned. Scrolling of the main track is
 * forwarded to the ruler and the audio strip, and to the handle view only while slot mode is on.
 * Handle drags come back through the slot listener, which shifts the track's start or end padding
 * and trims its thumb by the dragged length. On release the paddings go back to half the screen,
 * and the ruler is realigned to the track's scroll after layout. showSlot and quitSlot switch slot
 * mode.
 */
package com.dranero.yyjj.ui.yone.kit.edit.track;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.edit.track.other.LinearLayoutManagerWrapper;
import com.dranero.yyjj.ui.yone.kit.edit.track.other.TimeDotAdapter;
import com.dranero.yyjj.utils.UIUtils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YoneEditorContext;

/**
 * @Description 时间线
 */
public class YoneEditorTrackView extends ConstraintLayout implements PixelPerMicrosecondUtil.PixelPerMicrosecondChangeListener {
    private ViewGroup mOriginalContainerView; //原声容器
    private ViewGroup mAddCoverView; //添加或封面视频容器
    private RecyclerView mTimeLineView; //时间线容器

    private int mScreenWidth; //屏幕宽度;


    /*************时间容器********************************/
    private TimeDotAdapter mTimeDotAdapter;
    private YoneEditorContext mEditContext;

    /**
     * Read once at init and handed to both the main track and the handle view.
     */
    private double mPixelPerMicrosecond;

    /**********剪切*******************/
    private boolean mSlotMode; //是否可以显示剪切
    private YOneSlotView mSlotView;
    private YOneMainTrackView mTrackView;
    private Vibrator mVibrator;

    public YoneEditorTrackView(Context context) {
        this(context, null);
    }

    public YoneEditorTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YoneEditorTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initData();
    }


    private void initView() {
        mScreenWidth = UIUtils.getScreenWidth(getContext());
        mVibrator = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
        View root = LayoutInflater.from(getContext()).inflate(R.layout.yone_view_editor_track, this);
        mOriginalContainerView = root.findViewById(R.id.fl_original_container);
        mAddCoverView = root.findViewById(R.id.fl_add_cover_container);
        mTimeLineView = root.findViewById(R.id.rv_time_making_line);
        mTrackView = root.findViewById(R.id.main_track_view);
        mSlotView = root.findViewById(R.id.slot_view);

        // Deferred with post so the children have been measured; the first child's left margin
        // becomes half the screen minus the total child width, e.g. 540 − (200 + 100) = 240, so
        // the children end half a screen from the container's left, and it goes negative when they
        // are wider than that.
        final View firstChild = mOriginalContainerView.getChildAt(0);//原声容器

        if (firstChild != null) {
            firstChild.post(new Runnable() {
                @Override
                public void run() {
                    int contentWidth = 0;
                    int childCount = mOriginalContainerView.getChildCount();
                    for (int i = 0; i < childCount; i++) {
                        contentWidth += mOriginalContainerView.getChildAt(i).getWidth();
                    }
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) firstChild.getLayoutParams();
                    lp.leftMargin = mScreenWidth / 2 - contentWidth;
                    firstChild.setLayoutParams(lp);
                }
            });
        }
    }

    private void initData() {
        mTimeLineView.setLayoutManager(new LinearLayoutManagerWrapper(getContext(), RecyclerView.HORIZONTAL, false));
        mTimeDotAdapter = new TimeDotAdapter(mScreenWidth / 10, mScreenWidth / 2, mScreenWidth / 2);
        mTimeLineView.setAdapter(mTimeDotAdapter);

        mPixelPerMicrosecond = PixelPerMicrosecondUtil.getPixelPerMicrosecond(getContext());
        PixelPerMicrosecondUtil.addPixelPerMicrosecondChangeListener(this); //添加缩放监听
        mTrackView.setPixelPerMicrosecond(mPixelPerMicrosecond);
        // These half-screen paddings are the resting values that onSlotTouchUp restores after a
        // trim drag.
        mTrackView.setStartPadding(mScreenWidth / 2);
        mTrackView.setEndPadding(mScreenWidth / 2);
        //初始化剪切时间线
        mSlotView.setParams(mScreenWidth / 2, mPixelPerMicrosecond, 100_000L);

        //滑动主轨，移动：时间刻度尺，slotView，原声容器
        mTrackView.setOnScrollChangeListener(new YOneMainTrackView.OnTrackScrollChangeListener() {
            // oldScrollX and lastDx start at 0 and persist across calls; a call repeating both the
            // last dx and the last position is dropped.
            private int oldScrollX;

            private int lastDx = 0;

            @Override
            public void onScrollChanged(YOneMainTrackView track, int scrollX, int dx) {
                if (dx == lastDx && scrollX == oldScrollX) {
                    return;
                }
                lastDx = dx;
                // Syncs only when the position changed and the previous one was not negative; the
                // ruler and handle view move relatively by scrollX − dx, the audio strip
                // absolutely to scrollX, e.g. scrollX 300 with dx 20 scrolls the ruler by 280.
                if (oldScrollX >= 0 && oldScrollX != scrollX) {
                    mTimeLineView.scrollBy(scrollX - dx, 0);
                    // The handle view also ignores this while its own scroll flag is off, which a
                    // held handle causes.
                    if (mSlotMode) {
                        mSlotView.scrollBy(scrollX - dx, 0);
                    }
                    mOriginalContainerView.scrollTo(scrollX, 0);
                }
                oldScrollX = scrollX;
            }
        });


        //控制剪切显示、隐藏及内容变动
        mSlotView.setOnSlotChangeListener(new YOneSlotView.ISlotChangeListener() {
            // moveX accumulates the signed drag of the current gesture and is reset on each touch
            // down.
            float remainingX = 0.0f;
            float moveX = 0.0f;
            @Override
            public void onSlotTouchDown(boolean isStart) {
                YOneLogger.e("slotView","------onSlotTouchDown--");
                remainingX = 0.0f;
                moveX = 0.0f;
                // Disabled so that track scrolling forwarded during the drag does not move the
                // handles under the finger; it is re-enabled on release or by onNeedScroll.
                mSlotView.setScrollEnable(false);
            }

            @Override
            public void onSlotTouchMove(float xOffset, boolean isStart,boolean isToLeft,boolean isAutoMove) {
                YOneLogger.e("slotView","------onSlotTouchMove--");
                if (xOffset == 0) {
                    return;
                }

                if (isStart) {
                    // For the start handle moveX grows on leftward drags: dragging 10 px left
                    // (xOffset −10) gives moveX 10, a start padding of 540 − 10 = 530 on a 1080 px
                    // screen, and the handle view shifted 10 px left; auto-moves skip the padding
                    // change.
                    moveX -= xOffset;
                    if (!isAutoMove) {
                        mTrackView.setStartPadding((int) (mScreenWidth / 2 - moveX));
                    }
                    mSlotView.setTranslationX(-moveX);
                } else {
                    moveX += xOffset;
                    // A leftward end-handle drag widens the end padding to a full screen; it is
                    // put back to half on release.
                    if (isToLeft) {
                        mTrackView.setEndPadding(mScreenWidth);
                    }

                }
                // Every move, manual or automatic and for either handle, adjusts the track's thumb
                // by the pixel delta converted to a duration.
                mTrackView.updateThumb(isStart, PixelPerMicrosecondUtil.lengthToDuration(xOffset));

            }

            @Override
            public void onSlotTouchUp(boolean isStart) {
                YOneLogger.e("slotView","------onSlotTouchUp--");
                //修剪起始段拖动结束后，重新设定startPadding以进行主轨位置校正
                if (moveX != 0) {
                    if (isStart) {
                        mTrackView.setIsTrimming(false);
                        mTrackView.setStartPadding(mScreenWidth / 2);
                        mSlotView.setTranslationX(0);
                    } else {
                        mTrackView.setEndPadding(mScreenWidth / 2);
                    }
                    // Realignment is posted so it runs after the track has laid out with its
                    // restored padding.
                    mTrackView.post(new Runnable() {
                        @Override
                        public void run() {
                            relocationTimeDotPosition();
                        }
                    });
                    moveX = 0;
                }
                mSlotView.setScrollEnable(true);
            }

            @Override
            public void onNeedScroll(float xOffset, boolean isStart,boolean isToLeft) {
                YOneLogger.e("slotView","------onNeedScroll--");
                //截取终点滑动到屏幕边缘时移动主轨
                if (!isStart) {
                    // Scroll is re-enabled first so that track scrolling forwarded by
                    // onScrollChanged also moves the handle view; xOffset (±40) is passed as the
                    // absolute x, and the start handle gets no edge scroll.
                    mSlotView.setScrollEnable(true);
                    //滑动到边缘后自动移动
                    mTrackView.scrollTo((int) xOffset, mTrackView.getScrollY());
                }

            }
        });
    }


    private void relocationTimeDotPosition() {
        // Posted on the ruler so its layout is current; it scrolls by track scroll minus distance,
        // e.g. distance 500 and track scroll 450 scroll the ruler by −50, leaving its offset equal
        // to the track's.
        mTimeLineView.post(new Runnable() {
            @Override
            public void run() {
                mTimeLineView.scrollBy(-(getTimeDotDistance() - mTrackView.getScrollX()), 0);
            }
        });
    }

    /**
     * 获取时间轴上第一个标记点距离左侧的距离距离
     */
    private int getTimeDotDistance() {
        // Derives the ruler's scroll offset from its first visible item; returns 0 when there is
        // no layout manager or no laid-out first item, and the layout manager must be a
        // LinearLayoutManager for the cast below.
        RecyclerView.LayoutManager layoutManager = mTimeLineView.getLayoutManager();
        if (layoutManager == null) {
            return 0;
        }
        int firstVisibleItemPosition = ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        //时间轴上第一个可见view
        View firstVisibleChildView = layoutManager.findViewByPosition(firstVisibleItemPosition);
        if (firstVisibleChildView == null) {
            YOneLogger.e("firstVisibleChildView==null");
            return 0;
        }
        int itemViewWidth = firstVisibleChildView.getWidth();
        int distance = 0;
        // Items after the first are taken to share the first visible item's width: first width
        // 540, position 3, item width 108 and left −20 give 540 + 2 × 108 + 20 = 776; at position
        // 0 the result is just −left.
        if (firstVisibleItemPosition > 0) {
            //index>0 距离：第一个标记距离左侧屏幕距离 + （总标记数-1）* 标记间距
            distance = mTimeDotAdapter.getFirstWidth() + (firstVisibleItemPosition - 1) * itemViewWidth - firstVisibleChildView.getLeft();
        } else {
            //index = 0 距离：预留距离 ，总标记数 * 标记间距
            distance = firstVisibleItemPosition * itemViewWidth - firstVisibleChildView.getLeft();
        }
        return distance;
    }

    public void initCoreContext(YoneEditorContext editContext) {
        mEditContext = editContext;
    }

    @Override
    public void onPixelPerMicrosecondChange(double pixelPerMicrosecond, float scale) {

    }

    /**
     * Turning slot mode on lets onScrollChanged forward track scrolling to the handle view, which
     * is shown with the track's current scroll.
     */
    public void showSlot() {
        mSlotMode = true;
        mSlotView.setVisibility(VISIBLE);
        mSlotView.show(mTrackView.getScrollX());
    }

    /**
     * With slot mode off the handle view is GONE and no longer receives forwarded track scrolls.
     */
    public void quitSlot(){
        mSlotMode = false;
        mSlotView.setVisibility(View.GONE);

    }
}
