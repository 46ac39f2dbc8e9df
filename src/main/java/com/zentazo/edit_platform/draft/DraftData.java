/*
 * Holds one draft as a single object. The constructor reads the same values and builds the same
 * MD5 sub-entry keys as DraftCore.saveDraft, so DraftMMKVStorage can write the whole object as one
 * Gson JSON entry plus its sub-entries. toDraftVo turns it into the list item shown to callers,
 * and isValid applies the same age check that the reading code uses before listing a draft.
 */
package com.zentazo.edit_platform.draft;

import android.text.TextUtils;

import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.FileUtils;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.TimestampUtils;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.util.List;

public class DraftData {
    private String serializationId;        // 草稿唯一ID
    private String sceneDataHash;          // sceneData存储的key
    private String sliceDataHash;          // sliceData存储的key
    private String videoPathHash;          // videoPath存储的key
    private String videoPath;              // 视频路径（明文）
    private String videoTitle;            // 视频标题
    private String videoDuration;          // 视频时长
    private String videoSize;             // 视频大小
    private String scenePath;             // 效果路径
    private String editorMode;            // 编辑模式
    private String roleTaskId;            // 角色任务ID
    private String saveTime;              // 保存时间戳
    private List<YOneTransferCore.YOneRole.RoleInfo> roleInfoList; // 角色信息列表
    private ResYoneEffectCofig effectConfig;    // 效果配置
    private YOneTransferCore.YOneSliceSign sliceSign;           // 切片信息

    /**
     * core, source and core.getRoleInfo() must be non-null. The id prefers the draft uid over the
     * serialization id, while the three keys always hash the serialization id, the source path and
     * a suffix. saveTime is stamped with the current time, so every newly built DraftData counts
     * as just saved.
     */
    public DraftData(YOneTransferCore core, MediaData source, YoneEditorContext.EditorMode mode) {
        this.serializationId = TextUtils.isEmpty(core.getDraftUid()) ? 
            core.getSerializationID() : core.getDraftUid();
        this.sceneDataHash = FileUtils.getStringMd5(
            core.getSerializationID() + source.getPath() + "sceneData");
        this.sliceDataHash = FileUtils.getStringMd5(
            core.getSerializationID() + source.getPath() + "sliceData");
        this.videoPathHash = FileUtils.getStringMd5(
            core.getSerializationID() + source.getPath() + "videoPath");
        // The plain path is kept next to its hashed key so it can be written as that key's value.
        this.videoPath = source.getPath();
        this.videoTitle = core.getCreateTitle();
        this.videoDuration = String.valueOf(source.getDuration());
        this.videoSize = String.valueOf(source.getSize());
        this.scenePath = core.getEffectPath();
        // Holds the lower-cased enum name, or an empty string for a null mode;
        // DraftVo.setEditorMode turns empty back into type_default.
        this.editorMode = mode == null ? "" : mode.name().toLowerCase();
        this.saveTime = String.valueOf(TimestampUtils.getCurrentTimeMillis());
        this.roleTaskId = core.getRoleInfo().getRoleTaskId();
        this.roleInfoList = core.getRoleInfo().getRoleInfos();
        // Create-mode drafts carry no effect config, matching the empty scene string that
        // DraftCore writes.
        this.effectConfig = mode == YoneEditorContext.EditorMode.mode_create ? 
            null : core.getEffectConfig();
        this.sliceSign = core.getSliceSign();
    }
    /**
     * Copies every field into a new DraftVo. The role list, effect config and slice sign objects
     * are shared with the DraftVo rather than copied. setEditorMode parses the mode string back
     * into the enum and throws if the string names no constant.
     */
    public DraftVo toDraftVo() {
        DraftVo vo = new DraftVo();
        vo.setUUIDStr(this.serializationId);
        vo.setVideoTitle(this.videoTitle);
        vo.setVideoDuration(this.videoDuration);
        vo.setVideoSize(this.videoSize);
        vo.setSourcePath(this.videoPath);
        vo.setEditorMode(this.editorMode);
        vo.setRoleTaskId(this.roleTaskId);
        vo.setSaveTime(this.saveTime);
        vo.setScenePath(this.scenePath);
        vo.setRoleInfoList(this.roleInfoList);
        vo.setEffectConfig(this.effectConfig);
        vo.setSliceSign(this.sliceSign);
        return vo;
    }

    public String getSerializationId() {
        return serializationId;
    }

    public String getSceneDataHash() {
        return sceneDataHash;
    }

    public String getSliceDataHash() {
        return sliceDataHash;
    }

    public String getVideoPathHash() {
        return videoPathHash;
    }

    public String getVideoPath() {
        return videoPath;
    }
    /**
     * Returns false when saveTime is empty. Otherwise returns true unless the TimestampUtils check
     * reports it as older than the limit passed as 15. A non-numeric saveTime makes Long.parseLong
     * throw.
     */
    public boolean isValid(){
        if (!TextUtils.isEmpty(this.saveTime)) {
            return !TimestampUtils.isTimestampOlderThan15Days(Long.parseLong(this.saveTime), 15);
        }
        return false;
    }

    public void setSerializationId(String serializationId) {
        this.serializationId = serializationId;
    }

    public void setSceneDataHash(String sceneDataHash) {
        this.sceneDataHash = sceneDataHash;
    }

    public void setSliceDataHash(String sliceDataHash) {
        this.sliceDataHash = sliceDataHash;
    }

    public void setVideoPathHash(String videoPathHash) {
        this.videoPathHash = videoPathHash;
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

    public String getScenePath() {
        return scenePath;
    }

    public void setScenePath(String scenePath) {
        this.scenePath = scenePath;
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

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public List<YOneTransferCore.YOneRole.RoleInfo> getRoleInfoList() {
        return roleInfoList;
    }

    public void setRoleInfoList(List<YOneTransferCore.YOneRole.RoleInfo> roleInfoList) {
        this.roleInfoList = roleInfoList;
    }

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
}
