/*
 * Clip contract read and written by the track views: timing (in and out points, duration, trims,
 * fades, speed), display data such as name, colors and icon, and the drag rules. The nested
 * ThumbNailInfo locates a clip's online thumbnails.
 */
package com.veltatix.engine.interf;

import java.io.Serializable;

/**
 * A clip as drawn on the track views.
 */
public interface IClip {

    String getType();

    void setOriginalDuration(long originalDuration);

    long getOriginalDuration();

    /**
     * There is no setSpeed here, so through this interface a view can read the speed but not
     * change it.
     */
    double getSpeed();

    void setTrimIn(long trimIn);

    long getTrimIn();

    void setTrimOut(long trimOut);

    long getTrimOut();

    void setRecordArray(float[] recordArray);

    float[] getRecordArray();

    int getTrackIndex();

    void setTrackIndex(int trackIndex);

    void setDisplayName(String displayName);

    String getDisplayName();

    void setInPoint(long inPoint);

    long getInPoint();

    void setOutPoint(long outPoint);

    long getOutPoint();

    void setDuration(long duration);

    long getDuration();

    boolean isHasProp();

    int[] getBackGroundColors();

    int getBackGroundColor();

    String getFilePath();

    String getIconFilePath();

    int getSubType();

    int getClipIndexInTrack();

    long getFadeIn();

    long getFadeOut();

    boolean canDrag();

    boolean canExceedLength();

    /**
     * Where the online thumbnails of a clip are found: urlPrefix + time + extension, one per
     * interval.
     */
    class ThumbNailInfo implements Serializable {
        public String urlPrefix;
        public long interval;
        public String extension;

        /**
         * The fields are public and not final; the constructor stores the three values without
         * checking them.
         */
        public ThumbNailInfo(String urlPrefix, long interval, String extension) {
            this.urlPrefix = urlPrefix;
            this.interval = interval;
            this.extension = extension;
        }
    }
}
