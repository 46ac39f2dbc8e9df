/*
 * Holds one scene of a video: its index, its start and end frame, its start and end time as text,
 * and boxed start and end timestamps. It also holds five transform amounts (flip, the two moves,
 * scale, and speed via videoPts) and an ordered list of processing types to apply. Callers fill it
 * through setters and attachProcessType, then read it back through the getters.
 */
package com.dranero.yyjj.scene;

import java.util.ArrayList;
import java.util.List;

/**
 * Transform amounts start at 0.0, while the boxed timestamps start as null, so callers must check
 * the durations before unboxing them.
 */
public class VideoSceneVo {
    //当前场景的下标
    private int scnenNum;
    //当前开始的帧
    private int startFrame;
    //开始结束的时间  时分秒
    private String startTime;
    private String endTime;

    //结束的帧
    private int endFrame;
    //当前开始的帧所对应的时间戳
    private Long startDuration;
    //当前结束的帧所对应的时间戳
    private Long endDuration;

    //水平翻转
    private Double flip=0.0d;
    //左右平移
    private Double lrMove=0.0d;
    //上下平移
    private Double udMove=0.0d;
    //缩放
    private Double scale=0.0d;
    //改变速度
    private Double videoPts=0.0d;


    //转换视频的类型
    private List<SceneVideoLogic.ProcessType> processTypes = new ArrayList<>();

    public int getScnenNum() {
        return scnenNum;
    }

    public void setScnenNum(int scnenNum) {
        this.scnenNum = scnenNum;
    }

    public int getStartFrame() {
        return startFrame;
    }

    public void setStartFrame(int startFrame) {
        this.startFrame = startFrame;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public int getEndFrame() {
        return endFrame;
    }

    public void setEndFrame(int endFrame) {
        this.endFrame = endFrame;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    /**
     * Returns null until setStartDuration is called, because a Long field has no default value the
     * way the int frame fields default to 0.
     */
    public Long getStartDuration() {
        return startDuration;
    }

    public void setStartDuration(Long startDuration) {
        this.startDuration = startDuration;
    }

    public Long getEndDuration() {
        return endDuration;
    }

    public void setEndDuration(Long endDuration) {
        this.endDuration = endDuration;
    }


    /**
     * The setters for flip, lrMove, udMove, scale and videoPts accept null and store it, which
     * replaces the 0.0 default.
     */
    public Double getFlip() {
        return flip;
    }

    public void setFlip(Double flip) {
        this.flip = flip;
    }

    public Double getLrMove() {
        return lrMove;
    }

    public void setLrMove(Double lrMove) {
        this.lrMove = lrMove;
    }

    public Double getUdMove() {
        return udMove;
    }

    public void setUdMove(Double udMove) {
        this.udMove = udMove;
    }

    public Double getScale() {
        return scale;
    }

    public void setScale(Double scale) {
        this.scale = scale;
    }

    public Double getVideoPts() {
        return videoPts;
    }

    public void setVideoPts(Double videoPts) {
        this.videoPts = videoPts;
    }

    /**
     * Appends in call order; ArrayList keeps duplicates and nulls, so attaching the same type
     * twice records it twice.
     */
    public void attachProcessType(SceneVideoLogic.ProcessType type) {
        this.processTypes.add(type);
    }

    /**
     * Returns the live backing list, not a copy, so a caller that adds to or clears it changes
     * this scene's processing types.
     */
    public List<SceneVideoLogic.ProcessType> getProcessTypes() {
        return processTypes;
    }
}
