/*
 * Holds a sticker and caption track's clips as a list that Gson writes under "clipInfos", plus two
 * ints, yoneTrackIndex and yoneSign, set and read through plain accessors. The constructor passes
 * the type string "stickerCaptionTrack" and the index to LTrackInfo.
 */
package com.veltatix.engine.local;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class LMeicamStickerCaptionTrack extends LTrackInfo implements Cloneable {
    private int yoneTrackIndex;
    private int yoneSign;
    @SerializedName("clipInfos")
    private List<LClipInfo> clipInfoList = new ArrayList<>();

    public LMeicamStickerCaptionTrack(int index) {
        super("stickerCaptionTrack", index);
    }

    /**
     * Returns the held list itself, so callers change clips through it.
     */
    public List<LClipInfo> getClipInfoList() {
        return clipInfoList;
    }

    public void setYoneTrackIndex(int yoneTrackIndex) {
        this.yoneTrackIndex = yoneTrackIndex;
    }

    public void setYoneSign(int yoneSign) {
        this.yoneSign = yoneSign;
    }

    public int getYoneTrackIndex() {
        return yoneTrackIndex;
    }

    public int getYoneSign() {
        return yoneSign;
    }
}
