package com.dranero.yyjj.ui.yone.kit.edit.track.vo;

/**
 * Track and time-range data for a clip. The in, out and trim points each have a getter and a
 * setter; the clip index can only be read.
 */
public interface IYOneClip {
    /**
     * 返回当前轨道所属轨道的index
     *
     * @return
     */
    int getTrackIndex();

    /**
     * 返回当前clip在所属轨道的index
     * @return
     */
    int getClipIndex();

    /**
     * 返回当前片段在轨道上的起点
     *
     * @return
     */
    long getInPoint();

    /**
     * 返回剪切后 片段在轨道上的起点
     *
     * @return
     */
    long getTrimIn();

    /**
     * 返回当前片段在轨道上的终点
     *
     * @return
     */
    long getOutPoint();

    /**
     * 返回剪切后 片段在轨道上的终点
     *
     * @return
     */
    long getTrimOut();


    void setTrackIndex(int index);

    void setInPoint(long inPoint);

    void setTrimIn(long trimIn);

    void setOutPoint(long outPoint);

    void setTrimOut(long trimOut);

}
