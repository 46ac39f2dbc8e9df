/*
 * A plain mutable holder for one saved draft. It keeps the draft's source, scene and video paths,
 * scene and slice data held as strings, the video title, duration and size, a role task id, a save
 * time, the editor mode, an effect config, a slice sign and a role info list. Every getter returns
 * the stored field, and every setter assigns the given value with no checks or conversion, so null
 * is stored as is.
 */
package com.zentazo.edit_platform.draft;

import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.util.List;

public class OldDraftData {
    private YOneTransferCore.YOneSliceSign sliceSign;
    private String sourcePath;
    private String uuidStr;
    private String scenePath;
    private String sceneData;
    private String sliceData;
    private String videoPath;
    private String videoTitle;
    /**
     * Duration, size and save time are kept as strings, so any numeric or time parsing is left to
     * the code that reads them.
     */
    private String videoDuration;
    private String videoSize;
    private String roleTaskId;
    private String saveTime;
    private String editorMode;
    private ResYoneEffectCofig effectConfig;
    private List<YOneTransferCore.YOneRole.RoleInfo> roleInfoList;

    public ResYoneEffectCofig getEffectConfig() {
        return effectConfig;
    }

    public void setEffectConfig(ResYoneEffectCofig effectConfig) {
        this.effectConfig = effectConfig;
    }

    public YOneTransferCore.YOneSliceSign getSliceSign() {
        return sliceSign;
    }

    public void setSliceSign(YOneTransferCore.YOneSliceSign sliceSign) {
        this.sliceSign = sliceSign;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
    }

    public String getUuidStr() {
        return uuidStr;
    }

    public void setUuidStr(String uuidStr) {
        this.uuidStr = uuidStr;
    }

    public String getSceneData() {
        return sceneData;
    }

    public void setSceneData(String sceneData) {
        this.sceneData = sceneData;
    }

    public String getSliceData() {
        return sliceData;
    }

    public void setSliceData(String sliceData) {
        this.sliceData = sliceData;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getEditorMode() {
        return editorMode;
    }

    public void setEditorMode(String editorMode) {
        this.editorMode = editorMode;
    }

    public String getRoleTaskId() {
        return roleTaskId;
    }

    public void setRoleTaskId(String roleTaskId) {
        this.roleTaskId = roleTaskId;
    }

    public String getScenePath() {
        return scenePath;
    }

    public void setScenePath(String scenePath) {
        this.scenePath = scenePath;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public List<YOneTransferCore.YOneRole.RoleInfo> getRoleInfoList() {
        return roleInfoList;
    }

    /**
     * The caller's list object itself is stored, not a copy, so later changes made through either
     * reference are seen by both.
     */
    public void setRoleInfoList(List<YOneTransferCore.YOneRole.RoleInfo> roleInfoList) {
        this.roleInfoList = roleInfoList;
    }
}
