// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

public class NvsAudioFx extends NvsFx {
    final String name;

    NvsAudioFx(String name) {
        this.name = name;
    }

    public int getIndex() {
        return index;
    }
}
