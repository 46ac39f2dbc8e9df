package com.veltatix.myvideo.ui.bean;

/**
 * A clip shown on the main track of the timeline (thumbnail strip).
 */
public interface ITrackClip {

    String getType();

    int getIndexInTrack();

    void setIndexInTrack(int indexInTrack);

    long getInPoint();

    void setInPoint(long inPoint);

    long getOutPoint();

    void setOutPoint(long outPoint);

    long getTrimIn();

    void setTrimIn(long trimIn);

    long getTrimOut();

    void setTrimOut(long trimOut);

    long getOriginalDuration();

    KeyFrameInfo getKeyFrameInfo();

    /**
     * Where the pre-made thumbnails of a clip are found: urlPrefix + index + extension, one picture
     * every interval microseconds. An image has a single picture.
     */
    class ThumbNailInfo {
        public String urlPrefix;
        public long interval;
        public String extension;
        public boolean isImage;

        public ThumbNailInfo(String urlPrefix, long interval, String extension, boolean isImage) {
            this.urlPrefix = urlPrefix;
            this.interval = interval;
            this.extension = extension;
            this.isImage = isImage;
        }

        /**
         * Path of the thumbnail that covers the given trim position.
         */
        public String getThumbnailPath(long trimPosition) {
            long index = (isImage || interval <= 0) ? 0 : trimPosition / interval;
            return urlPrefix + index + extension;
        }
    }
}
