/*
 * Holds a speed setting made of a free count, an ms value, a speed range string and a frame
 * extraction value, each with a plain getter and setter.
 */
package com.dranero.yyjj.ui.yone.kit.vo;

public class SpeedConfigVo {
    private int freeCount;
    private int ms;
    private String speedRange;
    /**
     * Frame extraction setting for frame-by-frame deduplication.
     */
    private int frameExtraction;

    public int getFreeCount() {
        return freeCount;
    }

    public void setFreeCount(int freeCount) {
        this.freeCount = freeCount;
    }

    public int getMs() {
        return ms;
    }

    public void setMs(int ms) {
        this.ms = ms;
    }

    public String getSpeedRange() {
        return speedRange;
    }

    public void setSpeedRange(String speedRange) {
        this.speedRange = speedRange;
    }

    public int getFrameExtraction() {
        return frameExtraction;
    }

    public void setFrameExtraction(int frameExtraction) {
        this.frameExtraction = frameExtraction;
    }

    /**
     * The text form lists freeCount, ms and speedRange in that order, with speedRange in single
     * quotes; frameExtraction does not appear in it.
     */
    @Override
    public String toString() {
        return "SpeedConfigVo{" +
                "freeCount=" + freeCount +
                ", ms=" + ms +
                ", speedRange='" + speedRange + '\'' +
                '}';
    }
}
