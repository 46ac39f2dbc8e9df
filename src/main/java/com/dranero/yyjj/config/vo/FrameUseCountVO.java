package com.dranero.yyjj.config.vo;

/**
 * Remaining uses of the automatic editor speed-up.
 */
public class FrameUseCountVO {

    private int residueCount;

    public int getResidueCount() {
        return residueCount;
    }

    public void setResidueCount(int residueCount) {
        this.residueCount = residueCount;
    }
}
