// Plain stand-in of the Meicam SDK (com.meicam.sdk) for this build: keeps the edit state in memory, renders nothing.
package com.meicam.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain view: nothing is drawn into it. */
public class NvsLiveWindowExt extends View {
    /** 0 crops to fill, 1 fits, 2 stretches. */
    private int fillMode;

    public NvsLiveWindowExt(Context context) {
        super(context);
    }

    public NvsLiveWindowExt(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFillMode(int fillMode) {
        this.fillMode = fillMode;
    }

}
