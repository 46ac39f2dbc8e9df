package com.veltatix.myvideo.ui.bean;

/**
 * A clip of a secondary track (audio, caption, sticker, sign, effect, picture in picture) as shown
 * by the track view. The type names the kind of engine clip it stands for.
 */
public class TrackUIClip extends BaseUIClip {
    private int clipIndexInTrack;
    private String iconFilePath;
    private long originalDuration;
    private float[] recordArray = new float[0];

    public TrackUIClip(String type, int trackIndex) {
        super(type, trackIndex);
    }

    @Override
    public int getClipIndexInTrack() {
        return clipIndexInTrack;
    }

    public void setClipIndexInTrack(int clipIndexInTrack) {
        this.clipIndexInTrack = clipIndexInTrack;
    }

    /**
     * These clips have no sub kinds.
     */
    @Override
    public int getSubType() {
        return 0;
    }

    /**
     * No colour of its own: the track view colours a clip by its type.
     */
    @Override
    public int getBackGroundColor() {
        return 0;
    }

    @Override
    public String getIconFilePath() {
        return iconFilePath;
    }

    public void setIconFilePath(String iconFilePath) {
        this.iconFilePath = iconFilePath;
    }

    @Override
    public void setOriginalDuration(long originalDuration) {
        this.originalDuration = originalDuration;
    }

    @Override
    public long getOriginalDuration() {
        return originalDuration;
    }

    @Override
    public void setRecordArray(float[] recordArray) {
        this.recordArray = recordArray == null ? new float[0] : recordArray;
    }

    @Override
    public float[] getRecordArray() {
        return recordArray;
    }

    @Override
    public long getFadeIn() {
        return 0;
    }

    @Override
    public long getFadeOut() {
        return 0;
    }

    /**
     * Every clip but a sign mark can be moved to another place or track.
     */
    @Override
    public boolean canDrag() {
        return !"sign".equals(getType());
    }

    /**
     * Media clips cannot be stretched beyond their source; captions, stickers and effects can.
     */
    @Override
    public boolean canExceedLength() {
        String type = getType();
        return !("audio".equals(type) || "video".equals(type));
    }
}
