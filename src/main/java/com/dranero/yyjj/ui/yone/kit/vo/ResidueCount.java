/*
 * Wraps a single remaining count, which reads as 0 until the setter runs.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

public class ResidueCount {
    private int residueCount;

    public int getResidueCount() {
        return residueCount;
    }

    public void setResidueCount(int residueCount) {
        this.residueCount = residueCount;
    }
}
