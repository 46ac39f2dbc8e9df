/*
 * Describes a timeline track through its index, type, name, original duration, and its in, out and
 * trimmed points, each with a getter and a setter.
 */
package com.dranero.yyjj.ui.yone.kit.edit.track.vo;

public interface IYOneTrack {
    /**
     * 获取当前轨道所属轨道index
     * @return
     */
    int getTrackIndex();
    /**
     * 获取轨道类型
     * @return
     */
    String getType();
    /**
     * 获取轨道名称
     * @return
     */
    String getName();

    /**
     * 返回轨道总时长
     * @return
     */
    long getOriginalDuration();

    /**
     * 返回起始点
     * @return
     */
    long getInPoint();

    /**
     * 返回裁剪后起始点
     * @return
     */
    long getTrimIn();

    /**
     * 返回终点
     * @return
     */
    long getOutPoint();

    /**
     * 返回裁剪后终点
     * @return
     */
    long getTrimOut();

    /**
     * Each setter pairs with a getter above; the interface does not require a getter to return the
     * value last set.
     */
    void setTrackIndex(int index);

    void setType(String type);

    void setName(String name);

    void setOriginalDuration(long duration);

    void setInPoint(long start);

    void setTrimIn(long start);

    void setOutPoint(long end);

    void setTrimOut(long end);

}
