/*
 * Carries one draft to the draft list and converts stored strings into display values when read.
 * The mode string becomes an EditorMode, the byte count becomes size text and time values become
 * formatted dates, while the raw strings stay in the fields. Both DraftCore and DraftData fill it
 * through its setters.
 */
package com.zentazo.edit_platform.draft;

import android.text.TextUtils;

import com.veltatix.base.utils.FileUtils;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DraftVo {
    private YoneEditorContext.EditorMode editorMode;
    private String sourcePath;
    private String uuidStr;
    private String videoTitle;
    private String videoDuration;
    private String videoSize;
    private String roleTaskId;
    private String saveTime;
    private List<YOneTransferCore.YOneRole.RoleInfo> mRoleInfoList;
    private String scenePath;

    private ResYoneEffectCofig effectConfig;
    private YOneTransferCore.YOneSliceSign sliceSign;

    public YoneEditorContext.EditorMode getEditorMode() {
        return editorMode;
    }

    /**
     * A null or empty value maps to type_default. Any other text is lower-cased and must match an
     * EditorMode constant, or valueOf throws IllegalArgumentException.
     */
    public void setEditorMode(String editorMode) {
        if (editorMode == null || editorMode.isEmpty()) {
            this.editorMode = YoneEditorContext.EditorMode.type_default;
        }else{
            this.editorMode = YoneEditorContext.EditorMode.valueOf(editorMode.toLowerCase());
        }
    }
    public String getRoleTaskId() {
        return roleTaskId;
    }

    public void setRoleTaskId(String roleTaskId) {
        this.roleTaskId = roleTaskId;
    }
    public void setRoleInfoList(List<YOneTransferCore.YOneRole.RoleInfo> roleInfoList) {
        mRoleInfoList = roleInfoList;
    }
    public List<YOneTransferCore.YOneRole.RoleInfo> getRoleInfoList() {
        // A missing list yields a new empty list on each call; that list is not stored, so adding
        // to it changes nothing in this object.
        return mRoleInfoList == null?new ArrayList<>():mRoleInfoList;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    public void setSourcePath(String sourcePath) {
        this.sourcePath = sourcePath;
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
    /**
     * The stored byte count as readable size text; the raw count is kept.
     */
    public String getVideoSize() {
        if (videoSize != null && !TextUtils.isEmpty(videoSize)){
            // The stored text must be a whole number of bytes, or Long.parseLong throws; a null or
            // empty value is returned unchanged.
            return FileUtils.byte2FitMemorySize(Long.parseLong(videoSize));
        }
        return videoSize;
    }

    public String getSaveTime() {
        return saveTime;
    }

    public void setSaveTime(String saveTime) {
        this.saveTime = saveTime;
    }

    public void setVideoSize(String videoSize) {
        this.videoSize = videoSize;
    }

    public String getVideoDuration() {
        return videoDuration;
    }

    public void setVideoDuration(String videoDuration) {
        this.videoDuration = videoDuration;
    }

    public String getVideoTitle() {
        // Returns a fixed prefix plus the first 12 characters of the MD5 of the stored title, so
        // two drafts with the same title show the same name. The value given to setVideoTitle is
        // never returned as it is.
        return "示例创作-" + FileUtils.getStringMd5(videoTitle).substring(0,12);
    }
    /**
     * Reads videoTitle as epoch milliseconds and returns the formatted date text; videoTitle
     * is kept.
     */
    public String getVideoCreateDate() {
        // Here the title must be all digits, read as epoch milliseconds; any other non-empty text
        // makes Long.parseLong throw.
        if (videoTitle != null && !TextUtils.isEmpty(videoTitle)){
            return timeStampDate(Long.parseLong(videoTitle), null);
        }
        return videoTitle;
    }

    /**
     * The date text of the save time; the stored fields stay as they are.
     */
    public String getVideoCreateDate2() {
        // Unlike getVideoCreateDate, an empty or non-numeric save time gives an empty string
        // instead of throwing.
        if (TextUtils.isEmpty(saveTime)) {
            return "";
        }
        try {
            return timeStampDate(Long.parseLong(saveTime), null);
        } catch (NumberFormatException e) {
            return "";
        }
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }
    /**
     * A null or empty pattern falls back to year-month-day hours:minutes:seconds. SimpleDateFormat
     * uses the default locale and time zone, so the same milliseconds can print differently on
     * differently set devices.
     */
    private static String timeStampDate(long time, String pattern) {
        if (pattern == null || pattern.isEmpty()) {
            pattern = "yyyy-MM-dd HH:mm:ss";
        }
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        return sdf.format(new Date(time));
    }
    public void setUUIDStr(String uuidStr) {
        this.uuidStr = uuidStr;
    }

    public String getUuidStr() {
        return uuidStr;
    }

    public void setScenePath(String scenePath) {
        this.scenePath = scenePath;
    }
    public String getScenePath() {
        return scenePath;
    }
}
