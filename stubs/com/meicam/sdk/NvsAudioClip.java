// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsAudioClip extends NvsClip {
    private final List<NvsAudioFx> fxList = new ArrayList<>();
    private long fadeInDuration;
    private long fadeOutDuration;

    NvsAudioClip(NvsAudioTrack track, String filePath, long fileDuration, long trimIn, long trimOut) {
        super(track, filePath, fileDuration, trimIn, trimOut);
    }

    public NvsAudioFx appendFx(String fxName) {
        return fxName == null || fxName.isEmpty() ? null : insertFx(fxList, new NvsAudioFx(fxName), fxList.size());
    }

    public boolean removeFx(int fxIndex) {
        return removeFx(fxList, fxIndex);
    }

    public void setFadeInDuration(long duration) {
        fadeInDuration = duration;
    }

    public long getFadeInDuration() {
        return fadeInDuration;
    }

    public void setFadeOutDuration(long duration) {
        fadeOutDuration = duration;
    }

    public long getFadeOutDuration() {
        return fadeOutDuration;
    }
}
