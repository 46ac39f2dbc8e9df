// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

public class NvsVideoTransition extends NvsFx {
    public static final int VIDEO_TRANSITION_TYPE_BUILTIN = 0;
    public static final int VIDEO_TRANSITION_TYPE_PACKAGE = 1;

    private final int type;
    private final String name;
    private long duration = 1_000_000;

    NvsVideoTransition(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public void setVideoTransitionDuration(long duration, int durationMode) {
        this.duration = duration;
    }

}
