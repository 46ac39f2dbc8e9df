/*
 * Holds an audio track's clips and transitions as two lists, which Gson writes under the keys
 * "transitions" and "clipInfos". The constructor passes the type string "audioTrack" and the given
 * index to LTrackInfo.
 */
package com.veltatix.engine.local;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class LMeicamAudioTrack extends LTrackInfo implements Cloneable, Serializable {

    @SerializedName("transitions")
    private List<LMeicamTransition> mTransitionInfoList = new ArrayList<>();
    @SerializedName("clipInfos")
    private List<LMeicamAudioClip> audioClipList = new ArrayList<>();

    public LMeicamAudioTrack(int index) {
        super("audioTrack", index);
    }

    public List<LMeicamTransition> getTransitionInfoList() {
        return mTransitionInfoList;
    }

    public void setTransitionInfoList(List<LMeicamTransition> mTransitionInfoList) {
        this.mTransitionInfoList = mTransitionInfoList;
    }

    /**
     * Returns the held list itself, so callers add or remove clips through it; unlike transitions,
     * there is no setter that replaces it.
     */
    public List<LMeicamAudioClip> getAudioClipList() {
        return audioClipList;
    }
}
