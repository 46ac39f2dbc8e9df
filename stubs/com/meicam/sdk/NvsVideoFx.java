// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

public class NvsVideoFx extends NvsFx {
    public static final int VIDEOFX_TYPE_BUILTIN = 0;
    public static final int VIDEOFX_TYPE_PACKAGE = 1;

    final int type;
    final String name;

    NvsVideoFx(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getIndex() {
        return index;
    }
}
