/*
 * Holds a timeline video effects track as two lists: effect clips under the JSON key "clipInfos"
 * and filter-and-adjust clips under "filterAndAdjustClips". The constructor tags the track
 * "timelineVideoFxTrack" through LTrackInfo, and clone returns the result of
 * DeepCopyUtil.deepClone cast back to this class.
 */
package com.veltatix.engine.local;

import com.google.gson.annotations.SerializedName;
import com.veltatix.engine.util.DeepCopyUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LMeicamTimelineVideoFxTrack extends LTrackInfo implements Cloneable, Serializable {

    @SerializedName("clipInfos")
    private List<LMeicamTimelineVideoFxClip> mClipInfoList = new ArrayList<>();

    /**
     * Protected, unlike the effect clip list, so subclasses and classes in this package can reach
     * it without the accessors.
     */
    @SerializedName("filterAndAdjustClips")
    protected List<LMeicamTimelineVideoFilterAndAdjustClip> filterAndAdjustClips=new ArrayList<>();;


    public LMeicamTimelineVideoFxTrack(int index) {
        super("timelineVideoFxTrack", index);
    }

    @Override
    public LMeicamTimelineVideoFxTrack clone(){
        return (LMeicamTimelineVideoFxTrack) DeepCopyUtil.deepClone(this);
    }

    public List<LMeicamTimelineVideoFxClip> getClipInfoList() {
        return mClipInfoList;
    }

    public List<LMeicamTimelineVideoFilterAndAdjustClip> getFilterAndAdjustClips() {
        return filterAndAdjustClips;
    }

    /**
     * Replaces the list reference outright; passing null makes later calls to
     * getFilterAndAdjustClips return null.
     */
    public void setFilterAndAdjustClips(List<LMeicamTimelineVideoFilterAndAdjustClip> filterAndAdjustClips) {
        this.filterAndAdjustClips = filterAndAdjustClips;
    }
}
