package com.veltatix.engine.bean;

import com.meicam.sdk.NvsAudioFx;

/**
 * An audio effect on an audio clip; desc is the effect id.
 */
public class MeicamAudioFx extends NvsObject<NvsAudioFx> {
    private final String desc;
    private int index;
    private String extraTag;

    public MeicamAudioFx(NvsAudioFx audioFx, int index, String desc) {
        super(audioFx);
        this.index = index;
        this.desc = desc;
    }

    public String getDesc() {
        return desc;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Tag of the owning clip (see AudioCommand.getTag).
     */
    public String getExtraTag() {
        return extraTag;
    }

    public void setExtraTag(String extraTag) {
        this.extraTag = extraTag;
    }
}
