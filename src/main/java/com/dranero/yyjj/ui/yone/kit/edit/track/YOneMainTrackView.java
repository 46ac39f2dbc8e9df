/*
 * Shows one clip as a horizontal strip of square thumbnail tiles that can be scrolled, placed
 * between a start and an end padding. Pixel positions map to timestamps inside the clip's trimmed
 * range. Scrolling and container layout call updateThumbnails, which marks the tiles in and near
 * view, creating any new ones keyed by timestamp. It then calls doInflate, which drops unmarked
 * tiles, fills tiles from the icon generator's cache or requests them, and covers pending tiles
 * with a nearby or placeholder bitmap. updateThumb moves the trim and out points and rebuilds the
 * geometry through buildTrackLayout; the icon generator exists only while the view is attached.
 */
package com.dranero.yyjj.ui.yone.kit.edit.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.dranero.yyjj.ui.yone.util.TimeUtil;
import com.meicam.sdk.NvsIconGenerator;
import com.meicam.sdk.NvsUtils;
import com.veltatix.base.utils.YOneLogger;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Description : 主轨道View
 */
public class YOneMainTrackView extends HorizontalScrollView {

    /**
     * Holds every tile ImageView; tiles are positioned by hand at absolute x coordinates, and its
     * measured width, mContainerWidth, sets the scroll range.
     */
    private ContainerView mContainerView;
    /**
     * Created in onAttachedToWindow and released and nulled in onDetachedFromWindow, so it is null
     * before attach, after detach and in edit mode.
     */
    private NvsIconGenerator m_iconGenerator = null;
    /**
     * Registered on the generator while attached and cleared before the generator is released.
     */
    NvsIconGenerator.IconCallback mIconCallback = new NvsIconGenerator.IconCallback() {

        @Override
        public void onIconReady(Bitmap bitmap, long streamingEngineTimestamp, long cutStartTimeMicrosecond) {
        }
    };

    /**
     * Keyed by the sampled timestamp in microseconds; the sorted order lets doInflate find the
     * nearest loaded bitmap with ceilingEntry. Two tile positions that map to the same timestamp
     * share one entry.
     */
    private TreeMap<Long, TrackThumbItem> thumbnailMap = new TreeMap<>();
    /**
     * While true, updateThumbnails narrows the first tile it places so that the tile grid lines up
     * with trimIn.
     */
    private boolean mIsTrimming;
    /**
     * Content width plus both paddings; set in buildTrackLayout and read by
     * ContainerView.onMeasure.
     */
    private int mContainerWidth;
    /**
     * Only positive values are stored; at its initial 0, calculateThumbnailX returns just the
     * start padding.
     */
    private double mPixelPerMicrosecond;
    private int mStartPadding;
    private int mEndPadding;
    private InnerTrackVO mInnerTrackVo;
    /**
     * Content span in pixels, derived from inPoint and outPoint in buildTrackLayout.
     */
    private int mContentWidth = 0;
    /**
     * Set to the view height on each updateThumbnails pass, so full tiles are square.
     */
    private int mThumbnailWidth = 0;
    private int mContentStart = 0;
    /**
     * ContainerView.onLayout refreshes the tiles only while this is true; every scroll sets it
     * back to true.
     */
    private boolean needUpdate = true;
    /**
     * When false, both touch handlers return false and the strip does not scroll by touch.
     */
    private boolean m_scrollEnabled = true;
    private OnTrackScrollChangeListener m_scrollChangeListener;
    /**
     * Set true whenever a bitmap is applied to a tile and reset on detach.
     */
    private boolean isRender;
    /**
     * The last bitmap found on any tile during doInflate; it covers pending tiles when no loaded
     * tile bitmap is available.
     */
    Bitmap mPlaceholderBitmap;

    public YOneMainTrackView(Context context) {
        this(context, null);
    }

    public YOneMainTrackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YOneMainTrackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
        // HorizontalScrollView allows a single child, so initView wraps the container in a
        // FrameLayout.
        initView();
    }


    /**
     * 需要主动更新缩略图的序列几何
     */
    private void requestUpdateThumbnailSequenceGeometry() {
        // new Handler() binds to the calling thread's looper; onSizeChanged calls this on the UI
        // thread, and the geometry rebuild runs 500 ms after the height change.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                updateThumbnailSequenceGeometry();
            }
        }, 500);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The layout editor preview gets no icon generator.
        if (!isInEditMode()) {
            m_iconGenerator = new NvsIconGenerator();
            m_iconGenerator.setIconCallback(mIconCallback);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared first so nothing counts as rendered once the view has left the window.
        isRender = false;
        if (m_iconGenerator != null) {
            // The callback is detached before release so the generator being freed can no longer
            // call back.
            m_iconGenerator.setIconCallback(null);
            m_iconGenerator.release();
            m_iconGenerator = null;
        }
        super.onDetachedFromWindow();
    }

    private void initView() {
        FrameLayout frameLayout = new FrameLayout(getContext());
        mContainerView = new ContainerView(getContext());
        // Wrap-content width lets the container's onMeasure size it from mContainerWidth.
        frameLayout.addView(mContainerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(frameLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 设置滑动监听
     *
     * @param listener OnTrackScrollChangeListener
     */
    public void setOnScrollChangeListener(OnTrackScrollChangeListener listener) {
        // Runs the SDK's main-thread check before storing the listener.
        NvsUtils.checkFunctionInMainThread();
        m_scrollChangeListener = listener;
    }

    /**
     * 更新几何尺寸
     */
    private void updateThumbnailSequenceGeometry() {
        buildTrackLayout();
    }

    /**
     * 更新缩略图
     */
    private void updateThumbnails() {
        // Tiles are as wide as the view is tall; with no height yet, or no track data, nothing can
        // be placed.
        int tileWidth = getHeight();
        if (tileWidth == 0 || mInnerTrackVo == null) {
            return;
        }
        mThumbnailWidth = tileWidth;
        YOneLogger.e("lisi", "----updateThumbnails--");
        // Starts one tile to the left of the visible area so a tile that is partly scrolled in
        // still gets created.
        int startX = getScrollX() - getHeight();
        //开始绘制的坐标,比startX稍微大一点
        int realStartX = Math.max(startX, mStartPadding);
        // Right limit: the visible width past realStartX plus one more tile.
        int scaleWidth = getWidth() + realStartX + getHeight();
        int thumbStartX = mContentStart;
        //结束的坐标X
        int endX = mContentStart + mContentWidth;
        // 保持宽高比，缩放缩略图
        double transformRatio = TimeUtil.divide(mContentWidth, mInnerTrackVo.duration,10);
        //数据更新的步长
        int realTimeOffset = (int) (mThumbnailWidth / transformRatio);
        // Snaps the first tile to the tile grid measured from mContentStart so positions, and
        // therefore timestamp keys, repeat across scrolls. Example: content start 100, tile 60,
        // realStartX 250 give offsetX 150, tileCount 2 and thumbStartX 220.
        if (thumbStartX < realStartX) {
            int offsetX = realStartX - mContentStart;
            int tileCount = offsetX / mThumbnailWidth;
            thumbStartX = mContentStart + tileCount * mThumbnailWidth;
        }
        // Example: 60 px per 1,000,000 µs (ratio 0.00006), trimIn 300,000 give (1,000,000 -
        // 300,000) × 0.00006 = 42 px for the first tile.
        long lastWidth = 0;
        if (mIsTrimming) {
            lastWidth = (long) (transformRatio * (realTimeOffset - mInnerTrackVo.trimIn % (long) realTimeOffset));
        }
        // Every tile that meets the loop condition is marked touched; untouched ones are swept in
        // doInflate.
        while (thumbStartX < endX && thumbStartX < scaleWidth) {
            tileWidth = mThumbnailWidth;
            long timestamp = mInnerTrackVo.calcTimestampFromX(thumbStartX);
            YOneLogger.e("lisi", "----updateThumbnails--thumbnailStartX:" + thumbStartX);
            // Shift the sampling x left by the cut-off part, clamp the timestamp at 0, and narrow
            // the tile to lastWidth.
            if (lastWidth > 0) {
                timestamp = mInnerTrackVo.calcTimestampFromX((int) (thumbStartX - (tileWidth - lastWidth)));
                if (timestamp < 0) {
                    timestamp = 0L;
                }
                tileWidth = (int) lastWidth;
                lastWidth = 0;
            } else if ((thumbStartX + tileWidth) > endX) {
                tileWidth = (endX - thumbStartX);
            }
            // When the whole clip spans less time than one tile, the tile is narrowed to the
            // clip's pixel width, ratio × duration.
            if (realTimeOffset > mInnerTrackVo.duration && (int) (transformRatio * mInnerTrackVo.duration) > 0) {
                tileWidth = (int) (transformRatio * mInnerTrackVo.duration);
            }
            //剩余位置不够放一帧，则铺满
            if (((thumbStartX + tileWidth) > endX) && (endX - thumbStartX) > 0) {
                tileWidth = endX - thumbStartX;
            }
            TrackThumbItem trackThumbItem = thumbnailMap.get(timestamp);

            if (trackThumbItem == null) {
                ImageView imageView;
                // Narrowed tiles use ClipImageView so their centre-cropped image is cut at the
                // tile width.
                if (tileWidth == mThumbnailWidth) {
                    imageView = new ImageView(getContext());
                } else {
                    imageView = new ClipImageView(getContext(), tileWidth);
                }
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                mContainerView.addView(imageView);
                // ContainerView.onLayout never positions children, so this explicit layout call is
                // what places the tile.
                imageView.layout(thumbStartX, 0, thumbStartX + tileWidth, mContainerView.getHeight());
                trackThumbItem = new TrackThumbItem();
                trackThumbItem.thumbnailWidth = tileWidth;
                trackThumbItem.sourcePath = mInnerTrackVo.trackSourcePath;
                trackThumbItem.m_touched = true;
                trackThumbItem.timestamp = timestamp;
                trackThumbItem.targetView = imageView;
                thumbnailMap.put(timestamp, trackThumbItem);
            } else {
                trackThumbItem.m_touched = true;
            }
            // Steps a full tile width even after a narrowed tile, keeping later tiles on the grid.
            thumbStartX += mThumbnailWidth;
        }
        // Sweeps stale tiles and loads images for the tiles marked in this pass.
        doInflate();
    }

    private void doInflate() {
        TreeMap<Long, Bitmap> timeCacheMap = new TreeMap();
        boolean needFetch = false;
        Bitmap cache;
        TrackThumbItem thumbnailView;
        //使用IconGenerator获取缩略图
        Iterator<Map.Entry<Long, TrackThumbItem>> it = thumbnailMap.entrySet().iterator();
        // One pass in timestamp order: remember a placeholder, drop untouched tiles, keep loaded
        // ones, then try the cache or request the rest.
        for (; it.hasNext(); ) {
            Map.Entry<Long, TrackThumbItem> next = it.next();
            thumbnailView = next.getValue();
            if (thumbnailView.targetView != null && thumbnailView.targetView.getDrawable() != null) {
                Drawable drawable = thumbnailView.targetView.getDrawable();
                if (drawable != null) {
                    // Assumes tile drawables are BitmapDrawables, which holds for the bitmaps set
                    // through setBitmapToThumbnail.
                    cache = ((BitmapDrawable) drawable).getBitmap();
                    if (cache != null) {
                        mPlaceholderBitmap = cache;
                    }
                }
            }
            // Tiles not marked by the last updateThumbnails pass are off screen: their pending
            // request is cancelled and the view and entry removed.
            if (!thumbnailView.m_touched) {
                //去掉不显示的缩略图
                if (thumbnailView.m_iconTaskId != 0) {
                    m_iconGenerator.cancelTask(thumbnailView.m_iconTaskId);
                }
                mContainerView.removeView(thumbnailView.targetView);
                it.remove();
                continue;
            }
            // Reset so the next pass must mark the tile again to keep it.
            thumbnailView.m_touched = false;
            if (thumbnailView.m_imageViewUpToDate) {
                if (thumbnailView.targetView != null) {
                    Bitmap bitmap = ((BitmapDrawable) thumbnailView.targetView.getDrawable()).getBitmap();
                    // Loaded tiles feed timeCacheMap, the source for filling neighbours below.
                    timeCacheMap.put(next.getKey(), bitmap);
                }
                continue;
            }
            long timestamp = next.getKey();
            updateKeyframeOnlyModeForThumbnailSequence(thumbnailView);

            cache = m_iconGenerator.getIconFromCache(thumbnailView.sourcePath, timestamp, thumbnailView.m_flags);
            if (cache != null) {
                timeCacheMap.put(next.getKey(), cache);
                // Only a cache hit that was actually applied marks the tile up to date and clears
                // its task id.
                if (setBitmapToThumbnail(cache, thumbnailView)) {
                    thumbnailView.m_imageViewUpToDate = true;
                    thumbnailView.m_iconTaskId = 0;
                }
                continue;
            }
            // The returned task id is kept so the request can be cancelled if the tile scrolls
            // away.
            thumbnailView.m_iconTaskId = m_iconGenerator.getIcon(thumbnailView.sourcePath, timestamp, thumbnailView.m_flags);
            needFetch = true;
        }
        // If no request was issued, every touched tile is already loaded or filled from the cache.
        if (!needFetch) {
            return;
        }
        // With no loaded tile, pending tiles show the placeholder; they stay not up to date, so
        // the next pass asks for them again.
        if (timeCacheMap.isEmpty()) {
            //防缓存清理 使用备用占位图顶替
            if (mPlaceholderBitmap != null) {
                Iterator<Map.Entry<Long, TrackThumbItem>> setPlaceholder = thumbnailMap.entrySet().iterator();
                for (; setPlaceholder.hasNext(); ) {
                    Map.Entry<Long, TrackThumbItem> next = setPlaceholder.next();
                    thumbnailView = next.getValue();
                    if (!thumbnailView.m_imageViewUpToDate) {
                        setBitmapToThumbnail(mPlaceholderBitmap, thumbnailView);
                    }
                }
            }
        } else {
            //先从缓存中取，没有则取差值结果的一张图片
            Iterator<Map.Entry<Long, TrackThumbItem>> setCache = thumbnailMap.entrySet().iterator();
            for (; setCache.hasNext(); ) {
                Map.Entry<Long, TrackThumbItem> next = setCache.next();
                thumbnailView = next.getValue();
                if (!thumbnailView.m_imageViewUpToDate) {
                    // Uses the nearest loaded bitmap at or after this time, else the last one.
                    // Example: loaded at 0 and 2,000,000; pending 1,000,000 gets the 2,000,000
                    // image and pending 3,000,000 falls back to it too.
                    Map.Entry<Long, Bitmap> ceilingBitmap = timeCacheMap.ceilingEntry(next.getKey());
                    if (ceilingBitmap != null) {
                        setBitmapToThumbnail(ceilingBitmap.getValue(), thumbnailView);
                    } else {
                        Map.Entry<Long, Bitmap> lastEntry = timeCacheMap.lastEntry();
                        if (lastEntry != null) {
                            setBitmapToThumbnail(lastEntry.getValue(), thumbnailView);
                        }
                    }
                }
            }
        }
    }

    private boolean setBitmapToThumbnail(Bitmap bitmap, TrackThumbItem thumbnailView) {
        // Returns false without touching the tile when there is no bitmap or view, so callers can
        // tell a real update.
        if (bitmap == null || thumbnailView.targetView == null) {
            return false;
        }
        isRender = true;
        thumbnailView.targetView.setImageBitmap(bitmap);
        return true;
    }

    /**
     * 每微秒多少像素
     *
     * @param pixelPerMicrosecond pixelPerMicrosecond
     */
    public void setPixelPerMicrosecond(double pixelPerMicrosecond) {
        NvsUtils.checkFunctionInMainThread();
        // Non-positive scales are ignored; changes smaller than 1e-6 are dropped. No layout is
        // rebuilt here, so a later buildTrackLayout applies the new scale.
        if (pixelPerMicrosecond <= 0) {
            return;
        }
        if (Math.abs(pixelPerMicrosecond - mPixelPerMicrosecond) > 0.000001) {
            mPixelPerMicrosecond = pixelPerMicrosecond;
        }
    }

    /**
     * 设置开始边距
     *
     * @param padding padding
     */
    public void setStartPadding(int padding) {
        NvsUtils.checkFunctionInMainThread();
        // Negative or unchanged padding is ignored; like the scale, the new value takes effect at
        // the next buildTrackLayout.
        if (padding < 0 || padding == mStartPadding) {
            return;
        }
        mStartPadding = padding;
    }

    /**
     * 设置结束边距
     *
     * @param padding padding
     */
    public void setEndPadding(int padding) {
        NvsUtils.checkFunctionInMainThread();
        if (padding < 0 || padding == mEndPadding) {
            return;
        }
        mEndPadding = padding;
    }

    /**
     * 是否裁剪中
     *
     * @return boolean
     */
    public boolean isIsTrimming() {
        return mIsTrimming;
    }

    /**
     * 设置是否裁剪中
     *
     * @param isTrim isTrim
     */
    public void setIsTrimming(boolean isTrim) {
        mIsTrimming = isTrim;
    }

    /**
     * 构建轨道布局
     */
    private void buildTrackLayout() {
        // Nothing is built while mInnerTrackVo is unset. For example, 0.0001 px/µs, in 0, out 3,000,000 and start
        // padding 100 give startX 100 and endX 400, so the content width is 300.
        if (mInnerTrackVo == null) {
            return;
        }
        int startX = calculateThumbnailX(mInnerTrackVo.inPoint);
        int endX = calculateThumbnailX(mInnerTrackVo.outPoint);
        YOneLogger.e("cccc", "---aaa--------inPoint:" + mInnerTrackVo.inPoint +"------outPoint:"+mInnerTrackVo.outPoint);
        // An out point before the in point leaves the previous geometry in place.
        if (endX < startX) {
            YOneLogger.e("------clip length error out < in");
            return;
        }
        mContentStart = startX;
        mContentWidth = endX - startX;
        mContainerWidth = mContentWidth + mStartPadding + mEndPadding;
        // Lays the container out at once, then requests layout so onMeasure picks up the new
        // mContainerWidth and scroll range.
        mContainerView.layout(0, 0, mContainerWidth, getHeight());
        mContainerView.requestLayout();
    }

    /**
     * 计算缩略图X坐标
     *
     * @param microsecond microsecond
     * @return int
     */
    private int calculateThumbnailX(long microsecond) {
        // Rounds half up to a whole pixel before adding the start padding. Example: 1,234,567 µs
        // at 0.0001 px/µs gives floor(123.4567 + 0.5) = 123.
        return (int) Math.floor(microsecond * mPixelPerMicrosecond + 0.5) + mStartPadding;
    }

    private void updateKeyframeOnlyModeForThumbnailSequence(TrackThumbItem thumbnailView) {
        // Sets bits 1 and 2 in the flags passed to the icon cache lookup and request; repeating it
        // changes nothing.
        thumbnailView.m_flags |= TrackThumbItem.THUMBNAIL_SEQUENCE_FLAGS_CACHED_KEYFRAME_ONLY;
        thumbnailView.m_flags |= TrackThumbItem.THUMBNAIL_SEQUENCE_FLAGS_CACHED_KEYFRAME_ONLY_VALID;
    }

    /**
     * 更新缩略图
     *
     * @param lastTrimIn lastTrimIn
     * @param timeDelta  timeDelta
     */
    public void updateThumb(boolean lastTrimIn, long timeDelta) {
        // timeDelta is timeline time; the trim points move by timeDelta × speed. A rejected trim
        // returns before the layout is rebuilt.
        if (mInnerTrackVo != null) {
            // Left edge: trimIn moves, inPoint stays, and outPoint moves the opposite way so the
            // clip shortens or grows from the right.
            if (lastTrimIn) {
                long delta = timeDelta;
                //计算第一次移动后的trimIn
                long newTrimIn = (long) (mInnerTrackVo.trimIn + delta * mInnerTrackVo.speed);
                long maxWidth = (long) (mInnerTrackVo.trimOut / mInnerTrackVo.speed);
                // Example: speed 1, trimIn 1,000,000, trimOut 5,000,000 and timeDelta 500,000 give
                // newTrimIn 1,500,000 and outPoint moving back by 500,000.
                if (newTrimIn < 0) {
                    newTrimIn = 0;
                    timeDelta = -Math.abs(mInnerTrackVo.inPoint + maxWidth - mInnerTrackVo.outPoint);
                } else if (newTrimIn > mInnerTrackVo.trimOut) {
                    YOneLogger.e("clip trimIn > trimOut ,check it!!!");
                    return;
                } else if (mInnerTrackVo.trimOut - newTrimIn <= mInnerTrackVo.speed * 100000.0) {
                    newTrimIn = (long) (mInnerTrackVo.trimOut - mInnerTrackVo.speed * 100000.0);
                    timeDelta = (long) (Math.abs(mInnerTrackVo.trimIn - newTrimIn) / mInnerTrackVo.speed);
                }
                // 滑动前的inPoint值不变，调整outPoint
                long outPointDelta = -timeDelta;
                long trimin;
                //判断调整后的时长是否大于最小值
                if (mInnerTrackVo.outPoint + outPointDelta - mInnerTrackVo.inPoint <= 100000L) {
                    trimin = mInnerTrackVo.inPoint + 100000L;
                    outPointDelta = trimin - mInnerTrackVo.outPoint;
                }
                //判断调整后的时长是否超过最大值
                else if (mInnerTrackVo.outPoint + outPointDelta - mInnerTrackVo.inPoint > maxWidth) {
                    trimin = maxWidth - mInnerTrackVo.outPoint;
                    outPointDelta = mInnerTrackVo.inPoint + trimin;
                }
                mInnerTrackVo.outPoint += outPointDelta;
                mInnerTrackVo.trimIn = newTrimIn;
            } else {
                // Right edge: trimOut moves by delta × speed and outPoint follows by delta, capped
                // by originDuration / speed.
                long delta = timeDelta;
                long newTrimOut = (long) (mInnerTrackVo.trimOut + delta * mInnerTrackVo.speed);
                long maxWidth = (long) (mInnerTrackVo.originDuration / mInnerTrackVo.speed);
                // Example: speed 2, trimIn 0, trimOut 4,000,000 and delta 500,000 give newTrimOut
                // 5,000,000 and outPoint +500,000, as long as the timeline length stays within
                // 3,000,000 for originDuration 6,000,000.
                if (newTrimOut < mInnerTrackVo.trimIn) {
                    YOneLogger.e("clip trimIn > trimOut ,check it!!!");
                    return;
                } else if (newTrimOut - mInnerTrackVo.trimIn <= mInnerTrackVo.speed * 100000.0) {
                    newTrimOut = (long) (mInnerTrackVo.trimIn + mInnerTrackVo.speed * 100000.0);
                    delta = (long) ((newTrimOut - mInnerTrackVo.trimOut) / mInnerTrackVo.speed);
                } else if (newTrimOut > mInnerTrackVo.originDuration) {
                    newTrimOut = mInnerTrackVo.originDuration;
                    delta = (long) (Math.abs((newTrimOut - mInnerTrackVo.trimIn) / mInnerTrackVo.speed
                            + mInnerTrackVo.inPoint - mInnerTrackVo.outPoint));
                }
                long outPointDelta = delta;
                // The timeline length is held between 100,000 µs and maxWidth.
                if (mInnerTrackVo.outPoint + outPointDelta - mInnerTrackVo.inPoint < 100000L) {
                    outPointDelta = mInnerTrackVo.inPoint + 100000L - mInnerTrackVo.outPoint;
                } else if (mInnerTrackVo.outPoint + outPointDelta - mInnerTrackVo.inPoint > maxWidth) {
                    outPointDelta = mInnerTrackVo.inPoint + maxWidth - mInnerTrackVo.outPoint;
                }
                mInnerTrackVo.trimOut = newTrimOut;
                mInnerTrackVo.outPoint += outPointDelta;
            }
        }
        // The layout is rebuilt after every accepted change; nothing is built when no VO is set.
        buildTrackLayout();
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Listeners get the new and old scroll x in pixels; the tiles are then recomputed for the
        // new scroll window.
        super.onScrollChanged(l, t, oldl, oldt);
        if (!needUpdate) {
            needUpdate = true;
        }
        if (m_scrollChangeListener != null) {
            m_scrollChangeListener.onScrollChanged(this, l, oldl);
        }
        updateThumbnails();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabling scroll also stops this view from taking touch streams away from its children.
        if (m_scrollEnabled) {
            return super.onInterceptTouchEvent(ev);
        } else {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false leaves the event unconsumed while scrolling is disabled.
        if (m_scrollEnabled) {
            return super.onTouchEvent(ev);
        } else {
            return false;
        }
    }

    /**
     * 滑动监听
     */
    public interface OnTrackScrollChangeListener {
        /**
         * Scroll offsets are in pixels of this view's horizontal scroll.
         */
        void onScrollChanged(YOneMainTrackView trackScrollView, int newScrollX, int oldScrollX);
    }

    /**
     * 单个缩略图item
     */
    class TrackThumbItem {
        /**
         * Bit values OR'd into m_flags by updateKeyframeOnlyModeForThumbnailSequence.
         */
        private static final int THUMBNAIL_SEQUENCE_FLAGS_CACHED_KEYFRAME_ONLY = 1;
        private static final int THUMBNAIL_SEQUENCE_FLAGS_CACHED_KEYFRAME_ONLY_VALID = 2;
        ImageView targetView;

        public int thumbnailWidth;
        public String sourcePath;
        long timestamp;
        /**
         * Mark-and-sweep flag: set by updateThumbnails, cleared or swept by doInflate.
         */
        public boolean m_touched;
        /**
         * True only after a cached icon has been applied; placeholder fills leave it false.
         */
        public boolean m_imageViewUpToDate;
        /**
         * Pending icon request id; 0 means no request to cancel.
         */
        public long m_iconTaskId;
        public int m_flags;

        @Override
        public String toString() {
            return "TrackThumbItem{" +
                    "thumbnailWidth=" + thumbnailWidth +
                    ", rTid=" + timestamp +
                    '}';
        }
    }

    /**
     * VO
     */
    class InnerTrackVO {
        /**
         * Rate between source and timeline time: trim points move by the timeline delta times
         * speed.
         */
        public double speed;
        String trackSourcePath;
        long inPoint;
        long outPoint;
        /**
         * Time span spread across mContentWidth when mapping x to timestamps.
         */
        long duration;
        /**
         * Upper limit for trimOut.
         */
        long originDuration;
        long trimIn;
        long trimOut;

        public long calcTimestampFromX(int x) {
            int contentX = x - mContentStart;
            // Offset from trimIn, rounded half up. Example: content start 100, width 300, duration
            // 3,000,000, trimIn 0 and x 220 give 120 / 300 × 3,000,000 = 1,200,000.
            return trimIn + (long) (Math.floor(contentX) / mContentWidth * duration + 0.5);
        }

        @Override
        public String toString() {
            return "InnerTrackVO{" +
                    "speed=" + speed +
                    ", trackSourcePath='" + trackSourcePath + '\'' +
                    ", inPoint=" + inPoint +
                    ", outPoint=" + outPoint +
                    ", duration=" + duration +
                    ", originDuration=" + originDuration +
                    ", trimIn=" + trimIn +
                    ", trimOut=" + trimOut +
                    '}';
        }
    }

    /**
     * 缩略图容器View
     */
    private class ContainerView extends ViewGroup {

        public ContainerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Width comes from mContainerWidth, not from the children; height follows the spec
            // when it is bounded, otherwise the host view's height.
            int desiredWidth = mContainerWidth;
            int heightMode = MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = MeasureSpec.getSize(heightMeasureSpec);
            int height;
            height = heightMode == MeasureSpec.EXACTLY || heightMode == MeasureSpec.AT_MOST
                    ? heightSize : YOneMainTrackView.this.getHeight();
            desiredWidth = Math.max(desiredWidth, getSuggestedMinimumWidth());
            height = Math.max(height, getSuggestedMinimumHeight());
            setMeasuredDimension(resolveSizeAndState(desiredWidth, widthMeasureSpec, 0),
                    resolveSizeAndState(height, heightMeasureSpec, 0));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Children are positioned in updateThumbnails, so layout only refreshes the tiles.
            if (needUpdate) {
                updateThumbnails();
            }
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            // Tile size depends on height, so a height change schedules a geometry rebuild.
            if (h != oldh) {
                requestUpdateThumbnailSequenceGeometry();
            }
            super.onSizeChanged(w, h, oldw, oldh);
        }

        @Override
        public boolean shouldDelayChildPressedState() {
            // Children show their pressed state at once instead of waiting to rule out a scroll.
            return false;
        }
    }

    /**
     * 裁剪图片显示的View，超出画布不显示
     */
    private static class ClipImageView extends AppCompatImageView {
        /**
         * Reused on every draw to avoid allocating a Rect per frame.
         */
        private Rect mRect;
        private int m_clipWidth;

        ClipImageView(Context context, int width) {
            super(context);
            m_clipWidth = width;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (mRect == null) {
                mRect = new Rect();
            }
            mRect.left = 0;
            mRect.top = 0;
            mRect.right = m_clipWidth;
            mRect.bottom = getHeight();
            // Drawing is clipped to the left m_clipWidth pixels, so a narrowed tile never paints
            // past its width.
            canvas.clipRect(mRect);
            super.onDraw(canvas);
        }
    }

}
