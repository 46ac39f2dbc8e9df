/*
 * Keeps editing drafts in the shared MMKV store and reads them back as DraftVo lists. saveDraft
 * splits one draft into a main JSON map stored under the draft id, plus three sub-entries (effect
 * config JSON, slice sign JSON and source video path) whose MD5 keys are kept inside that map, and
 * then adds the id to the "Yone-drafts" string set. getDrafts walks that set, follows each map's
 * sub-keys, drops entries with no save time or past the age limit, and sorts the rest newest
 * first. The callback overload runs getDrafts on the IO pool and hands the list to the main
 * thread.
 */
package com.zentazo.edit_platform.draft;

import android.text.TextUtils;
import android.util.ArraySet;

import com.alibaba.fastjson2.JSON;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;
import com.google.gson.reflect.TypeToken;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.FileUtils;
import com.veltatix.base.utils.ThreadUtils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.MMKVS;
import com.zentazo.edit_platform.util.TimestampUtils;
import com.zentazo.edit_platform.vo.ResYoneEffectCofig;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DraftCore {

    private static DraftCore mConfig = null;

    /**
     * Answer of the asynchronous getDrafts.
     */
    public interface IDraftCoreCallback {
        void onDraftCall(List<DraftVo> drafts);
    }

    /** Run on the main thread after each saved draft. */
    private Runnable mSaveDraftSuccessCallback;

    private DraftCore() {
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DraftCore getInstance() {
        if (mConfig == null){
            mConfig = new DraftCore();
        }
        return mConfig;
    }

    /**
     * Returns without writing when transferCore, the source or its path is missing, or when the
     * path is empty. A null editorMode is stored as an empty string, which DraftVo.setEditorMode
     * reads back as type_default. transferCore.getRoleInfo() must be non-null. All writes go
     * straight to MMKV on the caller's thread.
     */
    public void saveDraft(YOneTransferCore transferCore, MediaData editorSource, YoneEditorContext.EditorMode editorMode) {
        if (editorSource == null || editorSource.getPath() == null || editorSource.getPath().isEmpty() || transferCore == null) {
            return;
        }
        YOneLogger.e("-------------editorSource:"+editorSource.getPath());
        String editorModeName = "";
        if (editorMode != null) {
            editorModeName = editorMode.name().toLowerCase();
        }

        Map<String, String> hashMap = new HashMap<>();
        Gson gson = new Gson();
        // The main entry is keyed by the draft uid when one is set, so saving an opened draft
        // again overwrites its entry; a new draft falls back to the serialization id.
        hashMap.put("Serialization-ID", TextUtils.isEmpty(transferCore.getDraftUid()) ? transferCore.getSerializationID() : transferCore.getDraftUid());
        // Sub-entry keys always hash the serialization id, the source path and a suffix: id "abc"
        // with path "/v.mp4" gives md5("abc/v.mp4sceneData"). The keys are stored in the map so
        // getDrafts can find the sub-entries without recomputing them.
        hashMap.put("sceneData", FileUtils.getStringMd5(transferCore.getSerializationID() + editorSource.getPath() + "sceneData"));
        hashMap.put("sliceData", FileUtils.getStringMd5(transferCore.getSerializationID() + editorSource.getPath() + "sliceData"));
        hashMap.put("videoPath", FileUtils.getStringMd5(transferCore.getSerializationID() + editorSource.getPath() + "videoPath"));
        hashMap.put("videoDuration", "" + editorSource.getDuration());
        hashMap.put("videoTitle", transferCore.getCreateTitle());
        hashMap.put("videoSize", "" + editorSource.getSize());
        hashMap.put("scenePath", transferCore.getEffectPath());
        hashMap.put("editorMode", editorModeName);
        // getDrafts uses this value for both the age check and the newest-first sort; an entry
        // without it is never listed.
        hashMap.put("saveTime", TimestampUtils.getCurrentTimeMillis()+"");
        String roleTaskId = transferCore.getRoleInfo().getRoleTaskId();
        // Optional keys are left out rather than stored as null, so getDrafts reads null for them.
        if (roleTaskId !=null){
            hashMap.put("roleTaskId", roleTaskId);
        }
        List<YOneTransferCore.YOneRole.RoleInfo> roleInfos = transferCore.getRoleInfo().getRoleInfos();
        if (roleInfos != null) {
            String roleInfoListJson = gson.toJson(roleInfos);
            hashMap.put("roleInfoListJson", roleInfoListJson);
        }

        //主数据
        String mainData = gson.toJson(hashMap);
        MMKVS.getMmkv().encode(hashMap.get("Serialization-ID"), mainData);
        //子数据1-特效场景相关信息
        String sceneData = editorMode == YoneEditorContext.EditorMode.mode_create ? "" : gson.toJson(transferCore.getEffectConfig());
        MMKVS.getMmkv().encode(hashMap.get("sceneData"), sceneData);
        YOneTransferCore.YOneSliceSign sliceSign = transferCore.getSliceSign();
        // Runs before the slice sign is serialized below and is passed the draft uid, which may be
        // empty.
        sliceSign.saveDraft( transferCore.getDraftUid(),sliceSign);
        //子数据2-切图相关信息
        String sliceData = gson.toJson(transferCore.getSliceSign());
        MMKVS.getMmkv().encode(hashMap.get("sliceData"), sliceData);
        //子数据3-原始视频路径
        MMKVS.getMmkv().encode(hashMap.get("videoPath"), editorSource.getPath());

        // Ids build up in a string set, so saving the same id again adds no duplicate.
        Set<String> uuidSet = MMKVS.getMmkv().decodeStringSet("Yone-drafts");
        if (uuidSet == null) {
            uuidSet = new ArraySet<>();
        }
        uuidSet.add(hashMap.get("Serialization-ID"));
        MMKVS.getMmkv().putStringSet("Yone-drafts", uuidSet);
        // Read once into a local so that a setSaveDraftSuccessCallback call made between the null
        // check and the post cannot change what runs.
        Runnable callback = mSaveDraftSuccessCallback;
        if (callback != null) {
            ThreadUtils.runOnUiThread(callback);
        }
    }

    public void setSaveDraftSuccessCallback(Runnable callback) {
        mSaveDraftSuccessCallback = callback;
    }

    /**
     * getDrafts() off the main thread; the callback gets the list on the main thread.
     */
    public void getDrafts(IDraftCoreCallback callback) {
        ThreadUtils.getIoPool().execute(() -> {
            List<DraftVo> drafts;
            try {
                drafts = getDrafts();
            } catch (Exception e) {
                // Any failure while loading yields an empty list, so the callback, which must be
                // non-null, is still called.
                YOneLogger.e(e);
                drafts = new ArrayList<>();
            }
            List<DraftVo> result = drafts;
            ThreadUtils.runOnUiThread(() -> callback.onDraftCall(result));
        });
    }

    /**
     * True when a draft of this mode cannot be opened again: only mode_create and mode_explain
     * drafts can.
     */
    public boolean interceptDraftData(YoneEditorContext.EditorMode editorMode) {
        return editorMode != YoneEditorContext.EditorMode.mode_create
                && editorMode != YoneEditorContext.EditorMode.mode_explain;
    }


    /**
     * Runs synchronously; the callback overload calls it off the main thread.
     */
    public List<DraftVo> getDrafts() {
        Set<String> drafts = MMKVS.getMmkv().decodeStringSet("Yone-drafts");
        List<DraftVo> draftVos = new ArrayList<>();
        GsonBuilder gsonBuilder = new GsonBuilder();
        // 注册TypeAdapter
        gsonBuilder.registerTypeAdapter(YOneTransferCore.IStatusSyncCallback.class, new InstanceCreator<YOneTransferCore.IStatusSyncCallback>() {
            @Override
            public YOneTransferCore.IStatusSyncCallback createInstance(Type type) {
                return null;
            }
        });
        Gson gson = gsonBuilder.create();
        if (drafts != null) {
            for (String key : drafts) {
                DraftVo draftVo = new DraftVo();
                String s = MMKVS.getMmkv().decodeString(key);
                // The main entry is parsed with fastjson into a flat string map. Each of the three
                // sub-keys taken from it is then looked up as a separate MMKV entry.
                Map<String, String> hashMap = JSON.parseObject(s, Map.class);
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
                // Entries with no save time, or that the TimestampUtils check reports as older
                // than the limit passed as 15, are skipped; they stay in MMKV and in the id set.
                if (!TextUtils.isEmpty(saveTime)) {
                    long mSaveTime = Long.parseLong(saveTime);
                    if (TimestampUtils.isTimestampOlderThan15Days(mSaveTime, 15)) {
                        continue;
                    }
                }else{
                    continue;

                }
                String roleInfoListJson = hashMap.get("roleInfoListJson");
                if (roleInfoListJson != null) {
                    List<YOneTransferCore.YOneRole.RoleInfo> roleInfos = gson.fromJson(roleInfoListJson, new TypeToken<List<YOneTransferCore.YOneRole.RoleInfo>>() {
                    }.getType());
                    draftVo.setRoleInfoList(roleInfos);
                }
                draftVo.setUUIDStr(uuidStr);
                draftVo.setVideoTitle(videoTitle);
                draftVo.setVideoDuration(videoDuration);
                draftVo.setVideoSize(videoSize);
                draftVo.setSourcePath(sourcePath);
                draftVo.setEditorMode(editorMode);
                draftVo.setRoleTaskId(roleTaskId);
                draftVo.setSaveTime(saveTime);
                draftVo.setScenePath(scenePath);
                // An empty scene string, as written in create mode, leaves the effect config null.
                if (!TextUtils.isEmpty(sceneData)) {
                    draftVo.setEffectConfig(gson.fromJson(sceneData, ResYoneEffectCofig.class));
                }
                // A slice sign that fails to parse is logged and left null, and the draft is still
                // listed; scene parsing has no such guard.
                try {
                    if (!TextUtils.isEmpty(sliceData)) {
                        draftVo.setSliceSign(gson.fromJson(sliceData, YOneTransferCore.YOneSliceSign.class));
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }

                draftVos.add(draftVo);
            }
        }
        // With a at 1000 and b at 2000, Long.compare(2000, 1000) is positive, so a sorts after b
        // and the newest draft comes first. Every listed draft has a non-empty save time, so the
        // zero fallback is never reached here.
        draftVos.sort((a, b) -> {
            long aSaveTime = a.getSaveTime() == null ? 0 : Long.parseLong(a.getSaveTime());
            long bSaveTime = b.getSaveTime() == null ? 0 : Long.parseLong(b.getSaveTime());
            return Long.compare(bSaveTime, aSaveTime);
        });
        return draftVos;
    }
}
