/*
 * Holds a mask's feather width, an inversion flag and the region geometry that shapes it, as plain
 * mutable fields read and written through accessors.
 */
package com.veltatix.engine.local;

import java.io.Serializable;

public class LMeicamMaskInfo implements Cloneable,Serializable {
    private float mFeatherWidth;
    private boolean mRevert;
    private LMeicamMaskRegionInfo nvsMaskRegionInfo;


    public float getFeatherWidth() {
        return mFeatherWidth;
    }

    public boolean ismRevert() {
        return mRevert;
    }

    public void setRevert(boolean mRevert) {
        this.mRevert = mRevert;
    }

    public void setFeatherWidth(float mFeatherWidth) {
        // A NaN width is ignored, so the previous value is kept (0 if never set) rather than
        // overwritten.
        if (Float.isNaN(mFeatherWidth)) {
            return;
        }
        this.mFeatherWidth = mFeatherWidth;
    }

    public void setLocalMaskRegionInfo(LMeicamMaskRegionInfo info) {
        this.nvsMaskRegionInfo = info;
    }

    public LMeicamMaskRegionInfo getLocalMaskRegionInfo() {
        return nvsMaskRegionInfo;
    }


}
