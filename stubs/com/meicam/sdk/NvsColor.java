// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

public class NvsColor {
    public float r;
    public float g;
    public float b;
    public float a;

    public NvsColor(float r, float g, float b, float a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }
}
