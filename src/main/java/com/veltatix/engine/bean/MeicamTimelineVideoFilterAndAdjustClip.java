/*
 * Groups the timeline-level filter and adjustment effects that share one time range on an
 * NvsTimeline, storing each wrapper in a map. Adjustments are keyed by their effect ID and filters
 * by a subtype key. The addAdjustTimelineFx overloads either create an engine effect through
 * addNvsTimelineVideoFx or wrap one that is passed in, build a MeicamTimelineVideoFxClip for it,
 * and store it in the map. The range, z-value and loadData overrides apply the change to every
 * stored entry as well as to this clip. parseToLocalData saves the map entry by entry, while
 * recoverFromLocalData restores only text, range, index and z value.
 */
package com.veltatix.engine.bean;

import android.text.TextUtils;

import com.meicam.sdk.NvsObject;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsTimelineVideoFx;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.engine.adapter.TimelineDataParserAdapter;
import com.veltatix.engine.local.LMeicamTimelineVideoFilterAndAdjustClip;
import com.veltatix.engine.local.LMeicamTimelineVideoFxClip;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * <pre>
 * 时间轴视频滤镜或时间轴视频调节效果信息
 * </pre>
 */
public class MeicamTimelineVideoFilterAndAdjustClip extends ClipInfo<NvsTimeline> implements Serializable, TimelineDataParserAdapter<LMeicamTimelineVideoFilterAndAdjustClip> {
    /**
     * Keys are the effect ID for adjustments and "timelineFilter" or the caller's subType for
     * filters, so each key holds at most one effect.
     */
    protected Map<String, MeicamTimelineVideoFxClip> filterAndAdjustClipInfos = new HashMap<>();//滤镜效果
    private String text;
    /**
     * Fixed at construction and made distinct per instance by a random UUID; it is copied onto
     * adjustment effects so they can be matched back to this group.
     */
    private final String indicate;

    public MeicamTimelineVideoFilterAndAdjustClip(NvsTimeline nvsTimeline, String clipType, long inPoint, long duration) {
        super(nvsTimeline, clipType);
        // The fields are set directly because the map is still empty at this point; for example,
        // inPoint 1,000,000 and duration 3,000,000 give outPoint 4,000,000.
        this.outPoint = inPoint + duration;
        this.inPoint = inPoint;
        indicate = "regulate" + "-" + UUID.randomUUID();
    }

    public Map<String, MeicamTimelineVideoFxClip> getFilterAndAdjustClipInfos() {
        return filterAndAdjustClipInfos;
    }

    public String getText() {
        return text;
    }

    public void setDisplayText(String text) {
        this.text = text;
    }

    public String getIndicate() {
        return indicate;
    }

    /**
     * @param meicamTimelineVideoFx 滤镜效果
     * @param subType               滤镜效果内部分类
     * @return {@link MeicamTimelineVideoFxClip}
     */
    public MeicamTimelineVideoFxClip addAdjustTimelineFx(MeicamTimelineVideoFxClip meicamTimelineVideoFx, String subType) {
        if (meicamTimelineVideoFx == null) {
            return null;
        }

        String fxId = meicamTimelineVideoFx.getDesc();
        // The engine effect uses the source effect's own range and description as its ID, not this
        // group's range.
        NvsTimelineVideoFx nvsTimelineVideoFx = addNvsTimelineVideoFx(meicamTimelineVideoFx.getClipType(), meicamTimelineVideoFx.getInPoint(),
                meicamTimelineVideoFx.getOutPoint() - meicamTimelineVideoFx.getInPoint(), meicamTimelineVideoFx.getDesc());
        if (nvsTimelineVideoFx == null) {
            return null;
        }
        MeicamTimelineVideoFxClip timelineVideoFx = new MeicamTimelineVideoFxClip(nvsTimelineVideoFx, meicamTimelineVideoFx.getClipType(), meicamTimelineVideoFx.getInPoint(),
                meicamTimelineVideoFx.getOutPoint() - meicamTimelineVideoFx.getInPoint(), meicamTimelineVideoFx.getDesc());
        //给新的实例对象赋值
        timelineVideoFx.copyData(meicamTimelineVideoFx);
        // An adjustment replaces only the entry with the same effect ID, while any filter replaces
        // the single "timelineFilter" entry.
        String key;
        if ("timelineAdjust".equals(subType)) {
            key = fxId;
        } else {
            key = "timelineFilter";
        }
        // Removing the old engine effect before the put stops a replaced effect from staying on
        // the timeline with no map entry pointing to it; this is a no-op when the key is absent.
        removeFilterAndAdjustClipFx(key);
        filterAndAdjustClipInfos.put(key, timelineVideoFx);
        return timelineVideoFx;
    }

    /**
     * 添加一个新的视频滤镜特技效果，同一个效果ID的特技滤镜，只能添加一个，不能多次添加
     *
     * @param clipType 特技效果类型
     * @param subType  特技效果的子类型
     * @param fxId     特技效果ID
     * @return 新建的特技效果滤镜，如果添加失败，就返回null
     */
    public MeicamTimelineVideoFxClip addAdjustTimelineFx(String clipType, String subType, String fxId) {
        if (TextUtils.isEmpty(fxId)) {
            LogUtils.e("param error: fxId or resolution is null");
            return null;
        }
        // The lookup key follows the same rule as the put below, so asking again for an existing
        // effect returns the stored wrapper and does not add a second engine effect.
        boolean isTimelineAdjust = "timelineAdjust".equals(subType);
        MeicamTimelineVideoFxClip videoFxClip;
        if (isTimelineAdjust) {
            videoFxClip = filterAndAdjustClipInfos.get(fxId);
        } else {
            videoFxClip = filterAndAdjustClipInfos.get(subType);
        }
        if (videoFxClip != null) {
            return videoFxClip;
        }

        // With an empty clipType nothing is created and null is returned, even though fxId was
        // valid.
        if (!TextUtils.isEmpty(clipType)) {
            // A new effect spans this group's current in and out points.
            NvsTimelineVideoFx nvsTimelineVideoFx = addNvsTimelineVideoFx(clipType, inPoint,
                    outPoint - inPoint, fxId);
            if (nvsTimelineVideoFx == null) {
                return null;
            }
            nvsTimelineVideoFx.setBooleanVal("Video Mode", true);
            videoFxClip = buildMeicamTimelineFx(nvsTimelineVideoFx, clipType, fxId);
            videoFxClip.setSubType(isTimelineAdjust ? "timelineAdjust" : "timelineFilter");
            if (isTimelineAdjust) {
                // Only adjustments are tagged with this group's indicate value; filters are not.
                videoFxClip.setIndicate(indicate);
            }
            String key;
            if (isTimelineAdjust) {
                key = fxId;
            } else {
                key = subType;
            }
            filterAndAdjustClipInfos.put(key, videoFxClip);

            return videoFxClip;
        }

        return null;
    }

    /**
     * 通过NvsTimelineVideoFx对象构建MeicamTimelineVideoFxClip对象
     *
     * @param nvsTimelineVideoFx 滤镜或调节视频特技
     * @param subType            子类型(timelineFilter或 timelineAdjust)
     */
    public void addAdjustTimelineFx(NvsTimelineVideoFx nvsTimelineVideoFx, String clipType, String subType, String fxId) {
        // Wraps an engine effect that already exists on the timeline and creates none. It does
        // nothing when a wrapper is already stored under the key or when clipType is empty.
        if (TextUtils.isEmpty(fxId)) {
            LogUtils.e("param error: fxId or resolution is null");
            return;
        }
        boolean isTimelineAdjust = "timelineAdjust".equals(subType);
        MeicamTimelineVideoFxClip videoFxClip;
        if (isTimelineAdjust) {
            videoFxClip = filterAndAdjustClipInfos.get(fxId);
        } else {
            videoFxClip = filterAndAdjustClipInfos.get(subType);
        }
        if (videoFxClip != null) {
            return;
        }

        if (!TextUtils.isEmpty(clipType)) {
            nvsTimelineVideoFx.setBooleanVal("Video Mode", true);
            videoFxClip = buildMeicamTimelineFx(nvsTimelineVideoFx, clipType, fxId);
            if (isTimelineAdjust) {
                videoFxClip.setIndicate(indicate);
            }
            videoFxClip.setSubType(isTimelineAdjust ? "timelineAdjust" : "timelineFilter");
            String key;
            if (isTimelineAdjust) {
                key = fxId;
            } else {
                key = subType;
            }
            filterAndAdjustClipInfos.put(key, videoFxClip);
            // Runs after the put so the stored wrapper picks up the engine effect's current
            // values.
            videoFxClip.recoverFromTimelineData(nvsTimelineVideoFx);
        }

    }

    /**
     * New wrappers take this group's range and track and index values, and start at full intensity
     * 1.0.
     */
    private MeicamTimelineVideoFxClip buildMeicamTimelineFx(NvsTimelineVideoFx nvsTimelineVideoFx, String clipType, String fxId) {
        MeicamTimelineVideoFxClip videoFxClip;
        videoFxClip = new MeicamTimelineVideoFxClip(nvsTimelineVideoFx, clipType, inPoint, outPoint - inPoint, fxId);
        videoFxClip.setIntensity(1.0f);
        videoFxClip.setTrackIndex(getTrackIndex());
        videoFxClip.setIndex(getIndex());
        return videoFxClip;
    }

    @Override
    public void setInPoint(long inPoint) {
        // Entries are moved first and then this clip, so the whole group keeps the same range.
        for (Map.Entry<String, MeicamTimelineVideoFxClip> next : filterAndAdjustClipInfos.entrySet()) {
            next.getValue().setInPoint(inPoint);
        }
        super.setInPoint(inPoint);
    }

    @Override
    public void setOutPoint(long outPoint) {
        for (Map.Entry<String, MeicamTimelineVideoFxClip> next : filterAndAdjustClipInfos.entrySet()) {
            next.getValue().setOutPoint(outPoint);
        }
        super.setOutPoint(outPoint);
    }

    @Override
    void loadData() {
        super.loadData();
        // Each stored effect reloads its own data after this clip's base data.
        for (Map.Entry<String, MeicamTimelineVideoFxClip> next : filterAndAdjustClipInfos.entrySet()) {
            MeicamTimelineVideoFxClip timelineVideoFx = next.getValue();
            timelineVideoFx.loadData();
        }
    }


    /**
     * @return 返回指定特技ID的内部对象, 如果不存在，就返回null
     */
    public MeicamTimelineVideoFxClip getAdjustTimelineFx(String fxId) {
        if (TextUtils.isEmpty(fxId)) {
            LogUtils.e("param error: fxId or resolution is null");
            return null;
        }
        // A plain key lookup finds an adjustment by its effect ID; a filter is found only if its
        // subtype key, such as "timelineFilter", is passed.
        return filterAndAdjustClipInfos.get(fxId);
    }

    private NvsTimelineVideoFx addNvsTimelineVideoFx(String type, long inPoint, long duration, String fxId) {
        NvsTimelineVideoFx nvsTimelineVideoFx;
        // Only the literal "builtin" selects a built-in effect by name; any other type, including
        // null, is added as a packaged effect ID.
        if ("builtin".equals(type)) {
            nvsTimelineVideoFx = getObject().addBuiltinTimelineVideoFx(inPoint, duration, fxId);
        } else {
            nvsTimelineVideoFx = getObject().addPackagedTimelineVideoFx(inPoint, duration, fxId);
        }
        if (nvsTimelineVideoFx != null) {
            //设置Filter和Adjust在时间轴层级中的位置
            nvsTimelineVideoFx.setZValue(getTrackIndex());
        }
        return nvsTimelineVideoFx;
    }

    /**
     * 清除移除所有滤镜和调节效果
     */
    public boolean removeFilterAndAdjustClipFx() {
        // Each stored effect is detached from the timeline, but the map entries stay, and true is
        // returned even if some entries had no engine object.
        for (Map.Entry<String, MeicamTimelineVideoFxClip> next : filterAndAdjustClipInfos.entrySet()) {
            NvsTimelineVideoFx nvsTimelineVideoFx = next.getValue().getObject();
            if (nvsTimelineVideoFx != null) {
                getObject().removeTimelineVideoFx(nvsTimelineVideoFx);
            } else {
                LogUtils.e("removeFilterAndAdjustClipFx failed,"
                        + "getObject() is null!");
            }
        }
        return true;
    }

    /**
     * Returns true only when the key is present and its engine effect exists; otherwise both the
     * timeline and the map are left as they were.
     */
    public boolean removeFilterAndAdjustClipFx(String key) {
        MeicamTimelineVideoFxClip meicamTimelineVideoFx = filterAndAdjustClipInfos.get(key);
        if (meicamTimelineVideoFx != null) {
            NvsTimelineVideoFx nvsTimelineVideoFx = meicamTimelineVideoFx.getObject();
            if (nvsTimelineVideoFx != null) {
                getObject().removeTimelineVideoFx(nvsTimelineVideoFx);
                filterAndAdjustClipInfos.remove(key);
                return true;
            }
        }
        return false;
    }


    @Override
    public void setZValue(float zValue) {
        // The z value is applied to this clip and then to each non-null stored effect.
        super.setZValue(zValue);
        if (!filterAndAdjustClipInfos.isEmpty()) {
            for (Map.Entry<String, MeicamTimelineVideoFxClip> next : filterAndAdjustClipInfos.entrySet()) {
                MeicamTimelineVideoFxClip timelineVideoFx = next.getValue();
                if (timelineVideoFx != null) {
                    timelineVideoFx.setZValue(zValue);
                }
            }
        }
    }

    @Override
    public void recoverFromLocalData(LMeicamTimelineVideoFilterAndAdjustClip localTimelineVideoFilterAndAdjustClip) {
        // The range is restored through the overridden setters, so any effects already in the map
        // are moved to the saved range too.
        setDisplayText(localTimelineVideoFilterAndAdjustClip.getText());
        setInPoint(localTimelineVideoFilterAndAdjustClip.getInPoint());
        setOutPoint(localTimelineVideoFilterAndAdjustClip.getOutPoint());
        setIndex(localTimelineVideoFilterAndAdjustClip.getIndex());
        setZValue(localTimelineVideoFilterAndAdjustClip.getzValue());
    }

    @Override
    public void recoverFromTimelineData(NvsObject object) {

    }

    @Override
    public LMeicamTimelineVideoFilterAndAdjustClip parseToLocalData() {
        LMeicamTimelineVideoFilterAndAdjustClip localTimelineVideoFilterAndAdjustClip = new LMeicamTimelineVideoFilterAndAdjustClip();
        // A new map with the same keys is built, so the saved data keeps the split between
        // adjustments keyed by ID and filters keyed by subtype.
        HashMap<String, LMeicamTimelineVideoFxClip> filterAndAdjustClipInfos = new HashMap<>();
        for (Map.Entry<String, MeicamTimelineVideoFxClip> next : this.filterAndAdjustClipInfos.entrySet()) {
            MeicamTimelineVideoFxClip meicamTimelineVideoFx = next.getValue();
            LMeicamTimelineVideoFxClip localTimelineVideoFx = meicamTimelineVideoFx.parseToLocalData();
            String key = next.getKey();
            filterAndAdjustClipInfos.put(key, localTimelineVideoFx);
        }
        localTimelineVideoFilterAndAdjustClip.setText(getText());
        localTimelineVideoFilterAndAdjustClip.setFilterAndAdjustClipInfos(filterAndAdjustClipInfos);
        localTimelineVideoFilterAndAdjustClip.setType(getType());
        setCommonData(localTimelineVideoFilterAndAdjustClip);
        return localTimelineVideoFilterAndAdjustClip;
    }
}
