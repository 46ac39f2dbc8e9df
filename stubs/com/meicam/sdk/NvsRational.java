// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
