/*
 * Keeps the type, name, position and duration of one track transition, and pushes duration changes
 * to the attached SDK transition.
 */
package com.veltatix.engine.bean;

import com.meicam.sdk.NvsVideoTransition;

/**
 * The transition after the clip at index on a video track.
 */
public class MeicamTransition extends NvsObject<NvsVideoTransition> {
    /**
     * Duration used until setDuration is called.
     */
    public static final long DEFAULT_DURATION = 1000000;
    /**
     * Index of the clip this transition follows; the track renumbers it when clips are inserted,
     * moved or removed.
     */
    private int index;
    /**
     * "builtin" or "package".
     */
    private String type;
    /**
     * Built-in transition name or package id.
     */
    private String desc;
    private long duration = DEFAULT_DURATION;

    public MeicamTransition(NvsVideoTransition transition, String type, int index, String desc) {
        super(transition);
        this.type = type;
        this.index = index;
        this.desc = desc;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getType() {
        return type;
    }

    public String getDesc() {
        return desc;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        // The duration is stored even when no SDK transition is attached; the second SDK argument
        // is always 0 here.
        this.duration = duration;
        if (getObject() != null) {
            getObject().setVideoTransitionDuration(duration, 0);
        }
    }
}
