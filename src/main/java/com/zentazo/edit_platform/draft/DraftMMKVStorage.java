/*
 * Stores drafts in the shared MMKV store in a newer layout: the whole DraftData as one Gson JSON
 * value under its id, plus the effect config, slice sign and video path under their hash keys.
 * Each id is added to the same "Yone-drafts" set that DraftCore uses. getDrafts decodes each
 * listed id back into DraftData, keeps those that pass isValid and sorts them newest first.
 * migrateOldDrafts reads entries in the map layout that DraftCore writes, rebuilds each unexpired
 * one as DraftData, and saves it through saveDraft under the old id when that id is non-empty.
 */
package com.zentazo.edit_platform.draft;

import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.veltatix.base.bean.MediaData;
import com.tencent.mmkv.MMKV;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.MMKVS;
import com.zentazo.edit_platform.util.TimestampUtils;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DraftMMKVStorage {
    private static final String DRAFTS_KEY = "Yone-drafts";
    private final MMKV mmkv;
    private final Gson gson;

    public DraftMMKVStorage() {
        this.mmkv = MMKVS.getMmkv();
        this.gson = new Gson();
    }

    /**
     * Drafts with a null or empty id are not written at all. The main entry and sub-entries are
     * stored before the id set is updated, so an id joins the set only after its data is written.
     */
    public void saveDraft(DraftData draft) {
        // 1. 保存主数据
        String mainDataJson = gson.toJson(draft);
        String serializationId = draft.getSerializationId();
        if (serializationId == null || serializationId.isEmpty()) {
            return;
        }
        mmkv.encode(serializationId, mainDataJson);

        // 2. 保存子数据
        // 场景数据
        mmkv.encode(draft.getSceneDataHash(), gson.toJson(draft.getEffectConfig()));
        // 切片数据
        mmkv.encode(draft.getSliceDataHash(), gson.toJson(draft.getSliceSign()));
        // 视频路径
        mmkv.encode(draft.getVideoPathHash(), draft.getVideoPath());

        // 3. 更新draftsId
        Set<String> draftsId = mmkv.decodeStringSet(DRAFTS_KEY, new HashSet<>());
        if (draftsId == null) return;
        draftsId.add(serializationId);
        mmkv.putStringSet(DRAFTS_KEY, draftsId);
    }

    /**
     * Gson maps each stored JSON onto DraftData fields by name. Every kept draft has passed
     * isValid, so its saveTime is a non-empty number, which the sort's Long.parseLong relies on.
     */
    public List<DraftVo> getDrafts() {
        Set<String> draftsId = mmkv.decodeStringSet(DRAFTS_KEY, new HashSet<>());
        List<DraftVo> drafts = new ArrayList<>();


        if (draftsId == null) return drafts;
        // 加载所有草稿
        for (String id : draftsId) {
            String draftJson = mmkv.decodeString(id);
            DraftData draftData = gson.fromJson(draftJson, DraftData.class);
            //检查草稿是否有效
            if (draftData.isValid()){
                drafts.add(draftData.toDraftVo());
            }
        }

        // 按修改时间降序排序
        drafts.sort((d1, d2) -> 
            Long.compare(Long.parseLong(d2.getSaveTime()), 
                        Long.parseLong(d1.getSaveTime())));

        return drafts;
    }
    /**
     * Reads each listed id's main entry twice: once through Gson into OldDraftData and once
     * through fastjson into a string map, and the map supplies every value. Entries with no save
     * time or past the age limit are left untouched.
     */
    public void migrateOldDrafts() {
        Set<String> draftsId = mmkv.decodeStringSet(DRAFTS_KEY, new HashSet<>());
        if (draftsId == null) return;

        for (String id : draftsId) {
            String oldDraftJson = mmkv.decodeString(id);
            if (oldDraftJson == null) continue;

            try {
                OldDraftData oldDraft = gson.fromJson(oldDraftJson, OldDraftData.class);
                /*转换为DraftData*/
                Map<String, String> hashMap = JSON.parseObject(MMKVS.getMmkv().decodeString(id), Map.class);


                if (hashMap == null) {
                    return;
                }
                String uuidStr = hashMap.get("Serialization-ID");
                String sceneData = MMKVS.getMmkv().decodeString(hashMap.get("sceneData"));
                String sliceData = MMKVS.getMmkv().decodeString(hashMap.get("sliceData"));
                String sourcePath = MMKVS.getMmkv().decodeString(hashMap.get("videoPath"));
                String videoTitle = hashMap.get("videoTitle");
                String videoDuration = hashMap.get("videoDuration");
                String videoSize = hashMap.get("videoSize");
                String editorMode = hashMap.get("editorMode");
                String roleTaskId = hashMap.get("roleTaskId");
                String scenePath = hashMap.get("scenePath");
                String saveTime = hashMap.get("saveTime");
                if (TextUtils.isEmpty(saveTime)) {
                    continue;
                }
                // 查看草稿是否过期
                if (!TimestampUtils.isTimestampOlderThan15Days(Long.parseLong(saveTime), 15)) {
                    
                    String roleInfoListJson = hashMap.get("roleInfoListJson");
                    List<YOneTransferCore.YOneRole.RoleInfo> roleInfos = gson.fromJson(roleInfoListJson, new TypeToken<List<YOneTransferCore.YOneRole.RoleInfo>>() {
                    }.getType());
                    oldDraft.setRoleInfoList(roleInfos);
                    oldDraft.setUuidStr(uuidStr);
                    oldDraft.setVideoTitle(videoTitle);
                    oldDraft.setVideoDuration(videoDuration);
                    oldDraft.setVideoSize(videoSize);
                    oldDraft.setSourcePath(sourcePath);
                    oldDraft.setEditorMode(editorMode);
                    oldDraft.setRoleTaskId(roleTaskId);
                    oldDraft.setSaveTime(saveTime);
                    oldDraft.setScenePath(scenePath);
                    if (!TextUtils.isEmpty(sceneData)) {
                        oldDraft.setEffectConfig(gson.fromJson(sceneData, ResYoneEffectCofig.class));
                    }
                    if (!TextUtils.isEmpty(sliceData)) {
                        oldDraft.setSliceSign(gson.fromJson(sliceData, YOneTransferCore.YOneSliceSign.class));
                    }
                    DraftData newDraft = convertToNewDraftData(oldDraft);

                    if (newDraft != null) {
                        // 保存到新格式
                        saveDraft(newDraft);
                    }
                }

            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Returns null when the old draft or its source path is missing or empty. Duration and size
     * must be numeric strings, and the lower-cased mode must name an enum constant; otherwise
     * parsing throws. The new DraftData takes its id, title, scene path, path, duration, size and
     * mode from the old draft; its other values come from a fresh YOneTransferCore, and its
     * saveTime is the current time.
     */
    private DraftData convertToNewDraftData(OldDraftData oldDraft) {
        if (oldDraft == null || oldDraft.getSourcePath() == null || oldDraft.getSourcePath().isEmpty()) {
            return null;
        }
        MediaData source = new MediaData();
        source.setPath(oldDraft.getSourcePath());
        source.setDuration(Long.parseLong(oldDraft.getVideoDuration()));
        source.setSize(Long.parseLong(oldDraft.getVideoSize()));

        YOneTransferCore transferCore = new YOneTransferCore(oldDraft.getSourcePath());
        transferCore.setDraftUid(oldDraft.getUuidStr());
        transferCore.setCreateTitle(oldDraft.getVideoTitle());
        transferCore.setEffectPath(oldDraft.getScenePath());

        YoneEditorContext.EditorMode editorMode = YoneEditorContext.EditorMode.valueOf(oldDraft.getEditorMode().toLowerCase());


        return new DraftData(transferCore, source, editorMode);

    }
}
