/*
 * Holds what the timeline needs to draw one main-track clip: where it sits on the timeline, which
 * part of its source it plays, where the source and its thumbnails are found, and optional speed,
 * animation, key frame and transition data. The speed, animation and key frame holders are created
 * by their getters on first use, so callers can write into them without a null check. The
 * thumbnail and tail info stay null until they are set. TailInfo describes the joint after the
 * clip and counts as a transition only when its id is non-empty.
 */
package com.veltatix.myvideo.ui.bean;

/**
 * One clip of the main track as drawn by the timeline: its span, trim, source and decorations.
 */
public class ThumbnailClip implements ITrackClip {
    private String type;
    /**
     * Track row of the clip; ITrackClip does not expose it, so only callers that know this class
     * can read it.
     */
    private int trackIndex;
    /**
     * Order of the clip among the clips of its track, as opposed to trackIndex, which names the
     * track itself.
     */
    private int indexInTrack;
    /**
     * Span on the timeline; outPoint minus inPoint is how long the clip plays.
     */
    private long inPoint;
    private long outPoint;
    /**
     * Start and end of the played part, measured inside the source rather than on the timeline.
     */
    private long trimIn;
    private long trimOut;
    /**
     * Length of the whole source, as opposed to the trimmed part between trimIn and trimOut.
     */
    private long originalDuration;
    private String assetPath;
    /**
     * Null until set; its getThumbnailPath maps a trim position to the path of the picture
     * covering it.
     */
    private ThumbNailInfo thumbNailInfo;
    private SpeedInfo speedInfo;
    private AnimationInfo animationInfo;
    private KeyFrameInfo keyFrameInfo;
    private TailInfo tailInfo;
    private boolean hasProp;
    /**
     * Starts at 1.0f until a setter changes it.
     */
    private float volume = 1.0f;

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getTrackIndex() {
        return trackIndex;
    }

    public void setTrackIndex(int trackIndex) {
        this.trackIndex = trackIndex;
    }

    @Override
    public int getIndexInTrack() {
        return indexInTrack;
    }

    @Override
    public void setIndexInTrack(int indexInTrack) {
        this.indexInTrack = indexInTrack;
    }

    @Override
    public long getInPoint() {
        return inPoint;
    }

    @Override
    public void setInPoint(long inPoint) {
        this.inPoint = inPoint;
    }

    @Override
    public long getOutPoint() {
        return outPoint;
    }

    @Override
    public void setOutPoint(long outPoint) {
        this.outPoint = outPoint;
    }

    @Override
    public long getTrimIn() {
        return trimIn;
    }

    @Override
    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    @Override
    public long getTrimOut() {
        return trimOut;
    }

    @Override
    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    @Override
    public long getOriginalDuration() {
        return originalDuration;
    }

    public void setOriginalDuration(long originalDuration) {
        this.originalDuration = originalDuration;
    }

    public String getAssetPath() {
        return assetPath;
    }

    public void setAssetPath(String assetPath) {
        this.assetPath = assetPath;
    }

    public ThumbNailInfo getThumbNailInfo() {
        return thumbNailInfo;
    }

    public void setThumbNailInfo(ThumbNailInfo thumbNailInfo) {
        this.thumbNailInfo = thumbNailInfo;
    }

    /**
     * Created on first use, never null.
     */
    public SpeedInfo getSpeedInfo() {
        // There is no setter for speedInfo, so the only way to change the speed is through the
        // object returned here.
        if (speedInfo == null) {
            speedInfo = new SpeedInfo();
        }
        return speedInfo;
    }

    /**
     * Created on first use, never null.
     */
    public AnimationInfo getAnimationInfo() {
        if (animationInfo == null) {
            animationInfo = new AnimationInfo();
        }
        return animationInfo;
    }

    /**
     * Created on first use, never null.
     */
    @Override
    public KeyFrameInfo getKeyFrameInfo() {
        // Because of this check, setKeyFrameInfo(null) makes the next call hand out a fresh, empty
        // KeyFrameInfo.
        if (keyFrameInfo == null) {
            keyFrameInfo = new KeyFrameInfo();
        }
        return keyFrameInfo;
    }

    public void setKeyFrameInfo(KeyFrameInfo keyFrameInfo) {
        this.keyFrameInfo = keyFrameInfo;
    }

    public TailInfo getTailInfo() {
        return tailInfo;
    }

    public void setTailInfo(TailInfo tailInfo) {
        this.tailInfo = tailInfo;
    }

    public boolean getHasProp() {
        return hasProp;
    }

    public void setHasProp(boolean hasProp) {
        this.hasProp = hasProp;
    }

    public float getVolume() {
        return volume;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * What follows a clip on the main track: the transition (its id, empty for none) and the icon
     * drawn on the joint.
     */
    public static class TailInfo {
        /**
         * Starts empty, so hasTransition is false until an id is set.
         */
        private String id = "";
        private int coverId;

        public String getId() {
            return id;
        }

        /**
         * Both setters return this, so calls chain, as in new
         * TailInfo().setId(id).setCoverId(icon).
         */
        public TailInfo setId(String id) {
            this.id = id;
            return this;
        }

        public int getCoverId() {
            return coverId;
        }

        public TailInfo setCoverId(int coverId) {
            this.coverId = coverId;
            return this;
        }

        public boolean hasTransition() {
            // The null check is needed because setId accepts null.
            return id != null && !id.isEmpty();
        }
    }
}
