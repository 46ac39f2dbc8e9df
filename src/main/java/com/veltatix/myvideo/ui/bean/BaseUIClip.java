/*
 * Gives clips a shared base that stores the common clip data: type, track index, trim range,
 * timeline points, duration, speed, volume, file paths and key-frame info. The engine interfaces
 * IClip and IKeyFrameProcessor are implemented here with stored fields or with fixed defaults,
 * such as 0, an empty string, an empty array, null or -1. Subclasses override these where they
 * have real data. The type and track index come from the constructor, and the other fields start
 * at Java defaults except speed.
 */
package com.veltatix.myvideo.ui.bean;

import com.veltatix.engine.bean.KeyFrameProcessor;
import com.veltatix.engine.interf.IClip;
import com.veltatix.engine.interf.IKeyFrameProcessor;

import java.io.Serializable;

/**
 * Cloneable is implemented so that the clone() call to Object.clone succeeds.
 */
public abstract class BaseUIClip implements Serializable, Cloneable, IClip, IKeyFrameProcessor {
    /**
     * No method in this class assigns it, so getThumbNailInfo returns whatever was set by other
     * means, or null.
     */
    private IClip.ThumbNailInfo thumbNailInfo;
    /**
     * The display name
     * 显示在UI上面的名字
     */
    private String mDisplayName;
    private String mType;
    /**
     * Defaults to 1.0, normal playback speed, until setSpeed changes it.
     */
    private double speed = 1.0;
    /**
     * 裁剪的入点
     */
    private long mTrimIn;
    /**
     * 裁剪的出点
     */
    private long mTrimOut;
    private int mTrackIndex;
    private String filePath;
    private String leftChannelDataPath ; /*左声道图片路径 */

    private long duration;
    private long inPoint;
    private long outPoint;
    private float volume;

    /**
     * No method in this class assigns it, so isHasProp reports its default false unless it is set
     * by other means.
     */
    private boolean hasProp;
    private int mYoneSliceIndex;

    public BaseUIClip(String type, int trackIndex) {
        mTrackIndex = trackIndex;
        mType = type;
    }

    public int getYoneSliceIndex() {
        return mYoneSliceIndex;
    }

    public void setYoneSliceIndex(int mYoneSliceIndex) {
        this.mYoneSliceIndex = mYoneSliceIndex;
    }

    @Override
    public String getType() {
        return mType;
    }

    /**
     * A no-op, and the getter below always returns 0, so the original duration is not stored at
     * this level.
     */
    @Override
    public void setOriginalDuration(long originalDuration) {

    }

    @Override
    public long getOriginalDuration() {
        return 0;
    }

    @Override
    public double getSpeed() {
        return speed;
    }

    public void setSpeed(double speed) {
        this.speed = speed;
    }

    @Override
    public void setTrimIn(long trimIn) {
        mTrimIn = trimIn;
    }

    @Override
    public void setRecordArray(float[] recordArray) {

    }


    @Override
    public void setTrimOut(long trimOut) {
        mTrimOut = trimOut;
    }

    @Override
    public long getTrimOut() {
        return mTrimOut;
    }

    @Override
    public long getTrimIn() {
        return mTrimIn;
    }

    @Override
    public int getTrackIndex() {
        return mTrackIndex;
    }

    @Override
    public void setTrackIndex(int trackIndex) {
        mTrackIndex = trackIndex;
    }

    /**
     * An empty name is the default for clips that have no curve speed.
     */
    public String getCurveSpeedName() {
        return "";
    }

    @Override
    public void setDisplayName(String displayName) {
        mDisplayName = displayName;
    }

    @Override
    public String getDisplayName() {
        return mDisplayName;
    }

    /**
     * The keyFrame data for this bean
     * 关键帧类数据
     */
    private KeyFrameInfo keyFrameInfo;

    @Override
    public KeyFrameProcessor keyFrameProcessor() {
        // Returns null instead of a processor; key-frame data is kept in keyFrameInfo.
        return null;
    }

    public void setKeyFrameInfo(KeyFrameInfo keyFrameInfo) {
        this.keyFrameInfo = keyFrameInfo;
    }

    public KeyFrameInfo getKeyFrameInfo() {
        // Created on first access, so callers never get null and later calls share the same
        // instance.
        if (null == keyFrameInfo) {
            keyFrameInfo = new KeyFrameInfo();
        }
        return keyFrameInfo;
    }

    @Override
    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    @Override
    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }

    @Override
    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    @Override
    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public long getDuration() {
        // Returns the stored value as set; it is not derived from inPoint and outPoint.
        return duration;
    }

    @Override
    public boolean isHasProp() {
        return hasProp;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * A shallow copy: the copy shares keyFrameInfo, thumbNailInfo and any other object fields with
     * the original.
     */
    @Override
    public Object clone() {
        Object o = null;
        try {
            o = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return o;
    }

    @Override
    public int[] getBackGroundColors() {
        // Allocates a new empty array on every call.
        return new int[0];
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getLeftChannelDataPath() {
        return leftChannelDataPath;
    }

    public void setLeftChannelDataPath(String leftChannelDataPath) {
        this.leftChannelDataPath = leftChannelDataPath;
    }

    public ThumbNailInfo getThumbNailInfo() {
        return thumbNailInfo;
    }

    /**
     * These four trim getters return -1 by default; subclasses can override them with real
     * animation trim values.
     */
    public long getAnimationTrimIn(){
        return -1;
    }

    public long getAnimationTrimIn2(){
        return -1;
    }

    public long getAnimationTrimOut(){
        return -1;
    }

    public long getAnimationTrimOut2(){
        return -1;
    }
}
