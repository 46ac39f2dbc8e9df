// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

public class NvsTimelineVideoFx extends NvsTimelineSpanFx {
    public static final int TIMELINE_VIDEOFX_TYPE_BUILTIN = 0;
    public static final int TIMELINE_VIDEOFX_TYPE_PACKAGE = 1;

    private final int type;
    private final String name;

    NvsTimelineVideoFx(int type, String name, long inPoint, long duration) {
        super(inPoint, duration);
        this.type = type;
        this.name = name;
    }

}
