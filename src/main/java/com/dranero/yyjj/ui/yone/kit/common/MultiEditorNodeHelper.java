/*
 * Connects the editor engine's timeline to the editing UI. It builds thumbnail models for the
 * clips of video track 0, and it adds, replaces, removes and restores one picture-in-picture clip
 * whose track index, clip index and file path are kept in the context's transfer core. Results go
 * to the node core through the shared valueMap, which is cleared before each single put, so each
 * call sends one key. dispatchChildChannel forwards a fixed set of event keys to child channels.
 * tipAutoCaptionNext shows a tip whose confirm button sends the recognize-end event.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.INodeHelper;
import com.dranero.yyjj.ui.yone.kit.common.editor.YoneAutoCaptionView;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.veltatix.base.bean.MediaData;
import com.veltatix.base.utils.LogUtils;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.AnimationData;
import com.veltatix.engine.bean.MeicamAudioTrack;
import com.veltatix.engine.bean.MeicamKeyFrame;
import com.veltatix.engine.bean.MeicamTheme;
import com.veltatix.engine.bean.MeicamTransition;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoFx;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.command.TimelineCommand;
import com.veltatix.engine.command.VideoClipCommand;
import com.veltatix.engine.command.VideoFxCommand;
import com.veltatix.engine.command.VideoTrackCommand;
import com.veltatix.engine.interf.IKeyFrameProcessor;
import com.veltatix.myvideo.R;
import com.veltatix.myvideo.ui.bean.AnimationInfo;
import com.veltatix.myvideo.ui.bean.ITrackClip;
import com.veltatix.myvideo.ui.bean.KeyFrameInfo;
import com.veltatix.myvideo.ui.bean.SpeedInfo;
import com.veltatix.myvideo.ui.bean.ThumbnailClip;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.util.AudioUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class MultiEditorNodeHelper extends INodeHelper {
    private final EditorEngine mEditorEngine;
    /**
     * Reused for every event sent to nodeCore. Each sender clears it and puts one key, so a
     * receiver keeping the same map will see its contents replaced by the next event.
     */
    private Map<Integer, Object> valueMap = new HashMap<>();

    private MeicamAudioTrack bgAudioTrack;
    private AudioUtil.MusicInfo mMusicInfo;

    /**
     * Null until attachAutoCaption runs; each call to it replaces the previous instance.
     */
    YoneAutoCaptionView mAutoCaptionView;

    public MultiEditorNodeHelper(YoneEditorContext editorContext, INodeCore iNodeCore) {
        super(iNodeCore);
        // The engine is fixed here, so later methods use it even when they are given a different
        // editor context.
        this.mEditorEngine = editorContext.getEditorEngine();
    }

    /**
     * 获取时间线的略缩图
     */
    public List<ITrackClip> getMainTrackThumbnailList() {
        // Returns one model per clip of track 0, in track order. If the track is missing, the list
        // is empty.
        List<ITrackClip> trackClipList = new ArrayList<>();
        MeicamVideoTrack videoTrack = mEditorEngine.getVideoTrack(0);
        if (videoTrack == null) {
            LogUtils.e("video track is null");
            return trackClipList;
        }
        for (int i = 0; i < videoTrack.getClipCount(); i++) {
            MeicamVideoClip videoClip = videoTrack.getVideoClip(i);
            ITrackClip clip = getThumbnailClip(videoClip);
            // Forces the model's index to the loop position, so list position and indexInTrack
            // always agree.
            if (clip.getIndexInTrack() != i) {
                clip.setIndexInTrack(i);
            }
            // Every model gets a TailInfo. It stays empty when no transition is found at the
            // clip's index; otherwise it carries the transition's description as id and the
            // added-transition icon.
            ThumbnailClip.TailInfo tailInfo = new ThumbnailClip.TailInfo();
            // The transition is looked up by the clip's own index, not by the loop counter i.
            MeicamTransition transition = videoTrack.getTransition(videoClip.getIndex());
            if (null != transition) {
                int resId = R.mipmap.ic_transition_added;
                tailInfo.setId(transition.getDesc()).setCoverId(resId);
            }
            ((ThumbnailClip) clip).setTailInfo(tailInfo);

            trackClipList.add(clip);
        }

        return trackClipList;
    }

    /**
     * 获取trackClip对象
     */
    public ITrackClip getThumbnailClip(MeicamVideoClip clip) {
        MeicamVideoFx meicamVideoFxKeyFrame;
        ThumbnailClip trackClip = new ThumbnailClip();
        trackClip.setInPoint(clip.getInPoint());
        trackClip.setOutPoint(clip.getOutPoint());
        trackClip.setTrimIn(clip.getTrimIn());
        trackClip.setTrimOut(clip.getTrimOut());
        // Image clips always use the local file path. Other types prefer the remote path and fall
        // back to the local path when the remote one is null or empty.
        String filePath;
        if ("image".equals(clip.getVideoType())) {
            filePath = clip.getFilePath();
        } else {
            filePath = clip.getRemotePath();
            if (TextUtils.isEmpty(filePath)) {
                filePath = clip.getFilePath();
            }
        }
        MeicamVideoClip.ThumbNailInfo videoThumbNailInfo = clip.getThumbNailInfo();
        if (null != videoThumbNailInfo) {
            // Copied only when the clip has thumbnail info; the last argument is true for image
            // clips.
            trackClip.setThumbNailInfo(new ITrackClip.ThumbNailInfo(videoThumbNailInfo.urlPrefix,
                    videoThumbNailInfo.interval, videoThumbNailInfo.extension,
                    "image".equals(clip.getVideoType())));
        }
        // Reversed clips show the reverse file instead of the path chosen above.
        trackClip.setAssetPath(clip.getVideoReverse() ? clip.getReverseFilePath() : filePath);
        SpeedInfo speedInfo = trackClip.getSpeedInfo();
        speedInfo.setSpeed(clip.getSpeed());
        speedInfo.setSpeedName(clip.getCurveSpeedName());
        // The track index is always 0, whatever track the clip actually sits on.
        trackClip.setTrackIndex(0);
        trackClip.setIndexInTrack(clip.getIndex());
        // Any type other than "video" or "image" is reported as "holder".
        if ("video".equals(clip.getVideoType())) {
            trackClip.setType("video");
        } else if ("image".equals(clip.getVideoType())) {
            trackClip.setType("image");
        } else {
            trackClip.setType("holder");
        }
        // Animation info is filled only when the engine returns animation data for this clip.
        AnimationData data = mEditorEngine.getVideoClipAnimation(clip);
        if (null != data) {
            AnimationInfo animationInfo = trackClip.getAnimationInfo();
            animationInfo.copy(data);
            animationInfo.setTempType();
        }
        trackClip.setOriginalDuration(clip.getOrgDuration());
        meicamVideoFxKeyFrame = clip.findPropertyVideoFx();
        // Only key frames of the "Trans X" property are collected. A clip without a property fx
        // gets an empty KeyFrameInfo.
        String keyFrameProperty = "Trans X";
        KeyFrameInfo keyFrameInfo = getKeyFrameInfo(meicamVideoFxKeyFrame, keyFrameProperty);
        trackClip.setKeyFrameInfo(keyFrameInfo);
        trackClip.setHasProp(!TextUtils.isEmpty(clip.getPropId()));

        // Only video clips report their own volume; image and holder clips report 1.0.
        trackClip.setVolume("video".equals(clip.getVideoType()) ? clip.getVolume() : 1.f);
        return trackClip;
    }

    /**
     * 获取关键帧信息
     *
     * @param keyFrameProcessor 关键帧处理器
     * @param propertyName      参数名称
     */
    public KeyFrameInfo getKeyFrameInfo(IKeyFrameProcessor<?> keyFrameProcessor, String propertyName) {
        // Adds the time of each key frame stored under propertyName, in the map's iteration order.
        // A null processor or no map for that property gives an empty KeyFrameInfo.
        KeyFrameInfo keyFrameInfo = new KeyFrameInfo();
        if (null != keyFrameProcessor) {
            Map<Long, MeicamKeyFrame> keyFrameMap = keyFrameProcessor.keyFrameProcessor().getKeyFrameMap(propertyName);
            if (null != keyFrameMap) {
                for (Map.Entry<Long, MeicamKeyFrame> entry : keyFrameMap.entrySet()) {
                    keyFrameInfo.addKeyFrame(entry.getValue().getAtTime());
                }
            }
        }
        return keyFrameInfo;
    }


    //region =====画中画相关======

    public void handlePip(YoneEditorContext editorContext, View view, MediaData mediaData)  {
        // Runs only when a PIP is stored: the array has two entries and the track index is not -1.
        // The old clip is removed together with its space. If that leaves the track empty, the
        // track is deleted. For example, stored {2, 0} removes clip 0 of track 2 and drops track 2
        // if no clips remain.
        int[] trackClipIno;
        if (null != (trackClipIno = editorContext.getTransferCore().getPipIno()) && trackClipIno.length == 2 && -1 != trackClipIno[0]) {
            //先移除之前的画中画
            MeicamVideoTrack videoTrack = mEditorEngine.getCurrentTimeline().getVideoTrack(trackClipIno[0]);
            if (null != videoTrack && VideoTrackCommand.removeVideoClipWidthSpace(videoTrack, trackClipIno[1]) != null
                    && videoTrack.getClipCount() == 0) {
                TimelineCommand.removeVideoTrack(mEditorEngine.getCurrentTimeline(), videoTrack.getIndex());
            }
            // The stored state is reset before the new clip is added. If the add below fails, the
            // old PIP is already gone and nothing is stored.
            editorContext.getTransferCore().setPipIno(new int[]{-1, -1});
            editorContext.getTransferCore().setPipPath("");
        }

        //添加画中画
        MeicamVideoClip clip = addPipVideoClipAll(mediaData, 0);
        if (clip == null) {
            return;
        }
        // Records where the new clip landed, so handleRemovePip and restorePip can find it later.
        editorContext.getTransferCore().setPipIno(new int[]{clip.getTrackIndex(), clip.getIndex()});
        editorContext.getTransferCore().setPipPath(clip.getFilePath());

        //nvs 设置补偿视频音量
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs through the view's message queue about 50 ms after posting and sets the PIP
                // clip's volume to 0.
                VideoClipCommand.setVolume(clip, 0, false);
            }
        }, 50);

    }

    private MeicamVideoClip addPipVideoClipAll(MediaData data, long trimIn) {
        // Returns null without touching the timeline when there is no media or its path is empty.
        if (data == null || TextUtils.isEmpty(data.getPath())) {
            return null;
        }
        // The PIP end is the smaller of two values: the out point of clip 0 on track 0, and the
        // file duration plus trimIn. For example, a main clip ending at 10,000,000 and a file of
        // 4,000,000 with trimIn 0 gives 4,000,000. A clip must exist at track 0, index 0.
        long videoOutPoint = mEditorEngine.getVideoClip(0, 0).getOutPoint();
        long videoDuration = mEditorEngine.getFileDuration(data) + trimIn;
        videoOutPoint = videoDuration <= videoOutPoint ? videoDuration : videoOutPoint;
        int trackPip = mEditorEngine.getPipTrackIndex(trimIn, videoOutPoint);
        MeicamVideoTrack videoTrackPip = mEditorEngine.getVideoTrack(trackPip);
        // If the engine reports no usable track at that index, a new video track is appended.
        if (videoTrackPip == null) {
            videoTrackPip = TimelineCommand.appendVideoTrack(mEditorEngine.getCurrentTimeline());
        }
        // Adds the media at trimIn, limited by the current timeline duration. It can return null,
        // and then none of the steps below run.
        MeicamVideoClip clip = mEditorEngine.addVideoClipWithMax(videoTrackPip, trimIn, data, mEditorEngine.getCurrentTimeline().getDuration());
        if (clip != null) {
            MeicamVideoFx propertyVideoFx = VideoClipCommand.findPropertyVideoFx(clip);
            if (propertyVideoFx != null) {
                // Shrinks the PIP to 80% on both axes through its property fx, if the clip has
                // one.
                VideoFxCommand.setFloatVal(propertyVideoFx, "Scale X", 0.8f);
                VideoFxCommand.setFloatVal(propertyVideoFx, "Scale Y", 0.8f);
            }

            //如果添加主题则移除主题
            MeicamTheme meicamTheme = mEditorEngine.getCurrentTimeline().getMeicamTheme();
            // An applied theme, meaning one with a non-empty package id, is removed once a PIP is
            // added.
            if (null != meicamTheme && !TextUtils.isEmpty(meicamTheme.getThemePackageId())) {
                mEditorEngine.getCurrentTimeline().removeTheme();
            }

            //PIP
            valueMap.clear();
            // Sends the new clip to the node core under the add-pip key.
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_media_add_pip, clip);
            nodeCore.handleChildNodeExtra(valueMap);

            //0.02f表示不透明度，画中画几乎完全透明
            float transparency = 0.02f;
            mEditorEngine.changeOpacity(clip, transparency);
        }
        return clip;
    }

    /**
     * 移除画中画
     */
    public void handleRemovePip(YoneEditorContext editorContext) {
        int[] trackClipIno;
        // Does nothing, and sends no event, when no PIP is stored. Otherwise it removes the clip
        // and reports the removal.
        if (null != (trackClipIno = editorContext.getTransferCore().getPipIno()) && trackClipIno.length == 2 && -1 != trackClipIno[0]) {
            //先移除之前的画中画
            MeicamVideoTrack videoTrack = mEditorEngine.getCurrentTimeline().getVideoTrack(trackClipIno[0]);
            if (null != videoTrack && VideoTrackCommand.removeVideoClipWidthSpace(videoTrack, trackClipIno[1]) != null
                    && videoTrack.getClipCount() == 0) {
                TimelineCommand.removeVideoTrack(mEditorEngine.getCurrentTimeline(), videoTrack.getIndex());
            }

            editorContext.getTransferCore().setPipIno(new int[]{-1, -1});
            editorContext.getTransferCore().setPipPath("");

            //callback
            valueMap.clear();
            // The key is also the value, so receivers only need to check that the key is present.
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_media_rm_pip,
                    INodeHelper.NodeHelperEvent.helper_event_media_rm_pip);
            nodeCore.handleChildNodeExtra(valueMap);

        }
    }

    public void restorePip(YoneEditorContext editorContext,ViewGroup bookmarksView){
        // Re-adds a PIP from the stored path. The stored position is used only to decide whether a
        // PIP exists.
        int[] trackClipIno = editorContext.getTransferCore().getPipIno();
        String pipPath = editorContext.getTransferCore().getPipPath();
        MediaData data = new MediaData();
        data.setPath(pipPath);
        if (null != trackClipIno && trackClipIno.length == 2 && -1 != trackClipIno[0]) {
            //添加画中画
            MeicamVideoClip clip = addPipVideoClipAll(data, 0);
            if (clip == null) {
                return;
            }

            //nvs 设置补偿视频音量
            bookmarksView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Mutes the restored clip about 50 ms later, the same way handlePip does.
                    VideoClipCommand.setVolume(clip, 0, false);
                }
            }, 50);
        }
    }


    /**
     * 重构子渠道过滤
     *
     * @param map 渠道message
     */
    public void dispatchChildChannel(MultiEditorNodeHelper mMultiEditorNodeHelper, Map<Integer, Object> map) {
        // Forwards the whole map to the given helper's child channels, not this instance's, when
        // it holds at least one listed key. Maps with none of these keys are dropped.
        if (map.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_select_clip) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_slice) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_scroll) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_left_range_update) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_right_range_update) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_panel_refresh) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_click) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_play_clip_by_click) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_core_play_progress) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_mode_caption) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_media_rm_pip) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_txt_change) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_txt_clip_update) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_clip_delete) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_txt_clip_apply_style) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_live_window_outside) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_caption_content_confirm) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_audio_select_music) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_txt_double_click_edit) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_bottom_into_txt_edit) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_bottom_music_select) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_music_float_layer_clear) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_reload_resource) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_text_style_auto_focus) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_processor_all_success) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_processor_all_failed) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_slice_hide_next) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_caption_focus) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_bottom_open_mode) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_other_open_mode) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_style_open_mode) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_auto_caption_recognize_end) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_item_state_update) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_multi_preview_prepared_success) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_plus_video_partition) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_plus_video_delete) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_plus_video_recover) ||
                map.containsKey(INodeHelper.NodeHelperEvent.helper_event_plus_video_recover_thumb)
        ) {
            mMultiEditorNodeHelper.notifyChildChannels(map);
        }
    }

    public void tipAutoCaptionNext(){
        // Posts a tip-dialog event on the default EventBus. The left button only dismisses the
        // dialog.
        EventBus.getDefault()
                .post(YOneEventMsgEvent.buildTextBtn("智能字幕识别成功，可进行下一步处理",
                        "系统提示", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                        new YOnePostResultDlg.YoneTipDialogClickListener() {
                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                // After dismissing, the confirm button sends the recognize-end
                                // event with value -1 through the shared valueMap.
                                dialog.dismiss();
                                //提示后跳转下一步
                                valueMap.clear();
                                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_auto_caption_recognize_end, -1);
                                nodeCore.handleChildNodeExtra(valueMap);
                            }
                        }));
    }

    public IChildNodeChannel attachAutoCaption(YoneEditorContext editorContext, ViewGroup toolView) {
        // Shows the tool container first, then creates a new caption view and returns the child
        // channel produced by attaching it to that container.
        toolView.setVisibility(View.VISIBLE);
        mAutoCaptionView=new YoneAutoCaptionView();
        return mAutoCaptionView.attachView(editorContext,toolView);
    }


}
