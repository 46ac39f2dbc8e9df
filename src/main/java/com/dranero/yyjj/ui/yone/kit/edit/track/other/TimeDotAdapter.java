/*
 * Builds the labels of a time ruler for a horizontally scrolling RecyclerView and sizes each cell
 * so that one unit of duration spans mSecondWidth pixels at any zoom. setData and updateScale
 * choose a tick layout from the scale in createTimeDot. That method also sets mItemWidth as a side
 * effect, and the ticks are wrapped in an "empty" marker at each end. getItemViewType turns those
 * markers into start and end spacer views by position alone. updateDuration later grows or trims
 * only the ticks before the end marker, so setData must run first to fix mDuration and mScale.
 */
package com.dranero.yyjj.ui.yone.kit.edit.track.other;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.ui.yone.kit.edit.track.PixelPerMicrosecondUtil;
import com.veltatix.base.utils.CommonUtils;
import com.veltatix.base.utils.FormatUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TimeDotAdapter extends RecyclerView.Adapter {
    /**
     * View types are decided only by position, never by the stored string, so the "empty" entries
     * just reserve the first and last slots.
     */
    private final int TYPE_EMPTY_START = 0; //起始左侧占位符
    private final int TYPE_EMPTY_END = 1; //结尾右侧占位符
    private final int TYPE_DEFAULT = 2; //默认view
    /**
     * After setData, index 0 and the last index hold "empty" markers and tick labels sit between
     * them.
     */
    private List<String> mDotList; //存储时间点的集合
    /**
     * Pixels for one unit of duration; createTimeDot multiplies or divides it to get mItemWidth,
     * and updateScale may replace it.
     */
    private int mSecondWidth; //1秒的宽度
    private float mItemWidth; //时间点itemView的宽度 ，根据 mSecondWidth 计算得到
    private long mDuration; //时间线内容总长度
    private int mEndWidth; //结尾右侧占位符宽度
    private int mStartWidth; //起始左侧占位符宽度
    /**
     * Kept so updateScale can skip an unchanged rebuild and updateDuration can regenerate ticks at
     * the same zoom.
     */
    private double mScale; //缩放因子

    public TimeDotAdapter(int secondWidth, int startWidth, int endWidth) {
        mSecondWidth = secondWidth;
        mStartWidth = startWidth;
        mEndWidth = endWidth;
        mDotList = new ArrayList<>();
    }

    /**
     * 根据当前总时长创建数据集合
     *
     * @param scale
     * @param duration 当前总时长
     * @return
     */
    private List<String> createTimeDot(double scale, long duration) {
        // Starting at tick 0 builds the whole ruler.
        return createTimeDot(0, scale, duration);
    }

    /**
     * 根据当前总时长创建数据集合
     *
     * @param start    开始时间
     * @param scale
     * @param duration 当前总时长
     * @return
     */
    private List<String> createTimeDot(int start, double scale, long duration) {
        List<String> commonDot = new ArrayList<>(); //存储通用刻度（点）的集合
        // Each branch pairs a cell width with how many cells make up one unit, so cells per unit
        // times mItemWidth equals mSecondWidth; below 0.3 one cell spans 8 units. A scale matching
        // no branch, such as NaN, returns an empty list and leaves mItemWidth unchanged.
        if (scale < 0.3) {
            mItemWidth = mSecondWidth * 8.0f;
            commonDot = createZoomDot(start, 8, duration);
        } else if (scale >= 0.3 && scale < 0.5) {
            mItemWidth = mSecondWidth * 4.0f;
            commonDot = createZoomDot(start, 4, duration);
        } else if (scale >= 0.5 && scale < 0.8) {
            mItemWidth = mSecondWidth * 2.0f;
            commonDot = createZoomDot(start, 2, duration);
        } else if (scale >= 0.8 && scale < 2.0) {
            mItemWidth = mSecondWidth;
            commonDot = createZoomDot(start, 1, duration);
        } else if (scale >= 2.0 && scale < 4.0) {
            mItemWidth = mSecondWidth / 2.0f;
            // Precision 0 gives a common list of a single " . ", so each unit yields its label
            // plus one dot: two cells of mSecondWidth/2.
            commonDot = createZoomDot(start, 0, 0, duration);
        } else if (scale >= 4.0 && scale < 6.0) {
            mItemWidth = mSecondWidth / 4.0f;
            commonDot = createZoomDot(start, 15, 1, duration);
        } else if (scale >= 6.0 && scale < 8.0) {
            mItemWidth = mSecondWidth / 6.0f;
            commonDot = createZoomDot(start, 10, 2, duration);
        } else if (scale >= 8.0 && scale < 13.0) {
            mItemWidth = mSecondWidth / 12.0f;
            // getCommonDot(5, 5) yields " . " with "5f" up to "25f", 10 entries; adding the
            // leading " . " and the label gives the 12 cells per unit that match mSecondWidth/12.
            commonDot = createZoomDot(start, 5, 5, duration);
        } else if (scale >= 13.0) {
            mItemWidth = mSecondWidth / 20.0f;
            commonDot = createZoomDot(start, 3, 9, duration);
        }
        return commonDot;
    }

    /**
     * create X second,X second<br/>X second,X second<br/>...
     *
     * @return ...
     */
    private List<String> createZoomDot(int start, int dotStep, long duration) {
        List<String> zoomDot = new ArrayList<>();
        // end is one past duration, so the tick at duration itself is included.
        int end = (int) Math.floor(duration + 1);
        // Starts at the first multiple of dotStep not below start, e.g. start 5 and step 4 give 8,
        // so appended ticks stay on the existing grid.
        for (int i = (start + dotStep - 1) / dotStep * dotStep; i < end; i = i + dotStep) {
            // Every other tick gets a formatted label: step 4 and duration 20 give 0, dot, 8, dot,
            // 16, dot.
            if (i % (dotStep * 2) == 0) {
                zoomDot.add(FormatUtils.sec2Time(i));
            } else {
                zoomDot.add(" . ");
            }
        }
        return zoomDot;
    }


    /**
     * create X second,X second<br/>X second,X second<br/>...
     *
     * @return ...
     */
    private List<String> createZoomDot(int start, int commonDotStep, int precision, long duration) {
        List<String> commonDot = getCommonDot(commonDotStep, precision);
        List<String> zoomDot = new ArrayList<>();
        int end = (int) Math.floor(duration + 1);
        // One label per unit from start to duration inclusive, each followed by the whole common
        // dot list.
        for (int i = start; i < end; i++) {
            if (precision > 0) {
                // From the second unit on, a leading " . " comes before the label, so the first
                // unit is one cell short.
                if (i > 0) zoomDot.add(" . ");
            }
            zoomDot.add(FormatUtils.sec2Time(i));
            if (i <= end - 1) {
                zoomDot.addAll(commonDot);
            }
        }
        return zoomDot;
    }

    /**
     * create common dot list .<br/>
     * like . <br/>2f<br/>. <br/>4f<br/>...<br/>.<br/>14f<br/>
     *
     * @return 通用刻度（点）数据
     */
    private List<String> getCommonDot(int commonDotStep, int precision) {
        List<String> commonDot = new ArrayList<>();
        // finalStep bounds the sub-labels: step 3 and precision 9 give "3f" through "27f", 18
        // entries; a zero product yields a single dot.
        int finalStep = commonDotStep * precision;
        if (finalStep == 0) {
            commonDot.add(" . ");
        } else {
            for (int wStep = commonDotStep; wStep <= finalStep; wStep += commonDotStep) {
                commonDot.add(" . ");
                commonDot.add(wStep + "f");
            }
        }
        return commonDot;
    }


    /**
     * Replaces all ticks and recomputes mItemWidth; notifyDataSetChanged rebinds existing holders
     * so they pick up the new widths.
     */
    public void setData(double scale, long durtion) {
        mDuration = durtion;
        mScale = scale;
        mDotList.clear();
        mDotList.add("empty");
        mDotList.addAll(createTimeDot(scale, durtion));
        mDotList.add("empty");
        this.notifyDataSetChanged();
    }

    public void updateScale(double scale, int secondWidth) {
        // The list is rebuilt when the scale or secondWidth differs.
        if (!(Math.abs(mScale - scale) < 1.0e-6) || secondWidth != mSecondWidth) {
            mSecondWidth = secondWidth;
            mScale = scale;
            mDotList.clear();
            mDotList.add("empty");
            mDotList.addAll(createTimeDot(scale, mDuration));
            mDotList.add("empty");
            this.notifyDataSetChanged();
        }
    }

    /**
     * 根据当前缩放因子和时间长度，计算对应的长度
     *
     * @param duration
     * @return
     */
    public int durationToLength(long duration) {
        // Delegates to PixelPerMicrosecondUtil without using this adapter's scale or widths.
        return PixelPerMicrosecondUtil.durationToLength(duration);
    }

    public void updateDxDuration(long offsetDuration) {
        updateDuration(mDuration + offsetDuration);
    }

    public void updateDuration(long duration) {
        if (duration == mDuration) return;
        // Shrinking: temp holds the ticks from the new duration to the old one. At one cell per
        // unit with old 7 and new 5, ticks 0 to 7 fill indexes 1 to 8 of 10 and temp holds 5, 6
        // and 7. i starts at 7 and removes ticks 6 and 7, keeping tick 5.
        if (duration - mDuration < 0) {
            List<String> temp = createTimeDot((int) duration, mScale, mDuration);
            for (int i = getData().size() - temp.size(); i < getData().size() - 1; i++) {
                if (i >= 0) {
                    remove(i);
                    // remove shifts later items left, so i-- keeps i on the same index until only
                    // the end marker follows.
                    i--;
                }
            }
        } else {
            // Growing: ticks from the old duration + 1 to the new one go before the end marker;
            // this needs the old mDuration, so it is assigned last.
            addData(createTimeDot((int) mDuration + 1, mScale, duration));
        }
        mDuration = duration;
    }

    public float getItemWidth() {
        return mItemWidth;
    }

    public long getDuration() {
        return mDuration;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_EMPTY_START) {
            View empty = new View(parent.getContext());
            // Half a cell is taken off so the first tick's centre lands at mStartWidth: start 300
            // and cell 40 give 280, and the first cell spans 280 to 320.
            empty.setLayoutParams(new ViewGroup.LayoutParams((int) (mStartWidth - mItemWidth / 2.0f), ViewGroup.LayoutParams.MATCH_PARENT));
            return new EmptyHolder(empty);
        } else if (viewType == TYPE_EMPTY_END) {
            View empty = new View(parent.getContext());
            // Created at mEndWidth; onBindViewHolder then widens it by half a cell.
            empty.setLayoutParams(new ViewGroup.LayoutParams(mEndWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            return new EmptyHolder(empty);
        }
        return new DotHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.yone_item_time_dot, parent, false));
    }

    public int getFirstWidth() {
        // Same formula as the start spacer's width.
        return (int) (mStartWidth - mItemWidth / 2.0f);
    }

    @Override
    public int getItemViewType(int position) {
        // A list of one item gets only the start type; setData always adds both markers.
        if (position == 0) {
            return TYPE_EMPTY_START;
        } else if (position == getItemCount() - 1) {
            return TYPE_EMPTY_END;
        }
        return TYPE_DEFAULT;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DotHolder) {
            // getWidth is 0 before layout and an int compared with the float mItemWidth, so
            // fractional widths make this true on every bind.
            if (holder.itemView.getWidth() != mItemWidth) {
                setLayoutParams(holder.itemView);
            }
            ((DotHolder) holder).mTvDot.setText(getItem(position));
        } else if (holder instanceof EmptyHolder) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (position == 0) {

                lp.width = (int) (mStartWidth - mItemWidth / 2.0f);

            }else {
                // Adds half a cell, mirroring the half cell taken off the start spacer.
                lp.width = (int) (mEndWidth + mItemWidth / 2.0f);
            }
            // Reassigning the params makes the view request a new layout with the updated width.
            holder.itemView.setLayoutParams(lp);
        }
    }


    private void setLayoutParams(View itemView) {
        ViewGroup.LayoutParams lp = itemView.getLayoutParams();
        if (lp == null) {
            lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Writes the truncated cell width into the params in place.
        lp.width = (int) mItemWidth;
    }

    public List<String> getData() {
        // Returns the live list, not a copy; updateDuration reads its size directly.
        return mDotList;
    }

    public String getItem(int position) {
        if (position < 0 || position >= mDotList.size()) {
            return "";
        }
        return mDotList.get(position);
    }

    @Override
    public int getItemCount() {
        return mDotList.size();
    }

    static class EmptyHolder extends RecyclerView.ViewHolder {

        EmptyHolder(View itemView) {
            super(itemView);
        }
    }

    static class DotHolder extends RecyclerView.ViewHolder {
        TextView mTvDot;

        DotHolder(View itemView) {
            super(itemView);
            mTvDot = itemView.findViewById(R.id.tv_dot);
        }
    }

    private void addData(Collection<String> newData) {
        // On an empty list the new items go at index 0.
        int indexToAdd = mDotList.size();
        //插入到结尾占位符之前
        if (mDotList.size() > 0 ){
            indexToAdd = mDotList.size() - 1;
        }
        mDotList.addAll(indexToAdd, newData);
        notifyItemRangeInserted(indexToAdd, newData.size());
        compatibilityDataSizeChanged(newData.size());
    }


    private void compatibilityDataSizeChanged(int size) {
        final int dataSize = mDotList == null ? 0 : mDotList.size();
        // Forces a full refresh when the list holds exactly the given count: after addData that
        // means it was empty before, after remove(int) that it is now empty.
        if (dataSize == size) {
            notifyDataSetChanged();
        }
    }


    public void remove(String item) {
        // indexOf finds the first match, so for repeated strings such as " . " only the earliest
        // is removed.
        int index = mDotList.indexOf(item);
        if (index >= 0) {
            remove(index);
        }
    }

    public void remove(int position) {
        if (CommonUtils.isIndexAvailable(position, mDotList)) {
            mDotList.remove(position);
            notifyItemRemoved(position);
            compatibilityDataSizeChanged(0);

            // Rebinds everything after position because those indexes shifted, and the view type
            // and spacer width depend on position.
            notifyItemRangeChanged(position, mDotList.size() - position);
        }
    }
}
