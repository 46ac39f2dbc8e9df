/*
 * Builds the editor's preview panel: it inflates a layout with a play icon, a time label and a
 * confirm button, embeds a VideoFragment in it, and connects the fragment and the editor engine to
 * a parent node. The parent sends bundles through the child node channel, and notifyNodeBundle
 * turns them into fragment actions such as effect-edit modes, seeks, transform boxes and caption
 * edits. Touches, playback progress and confirm taps go back out through the same channel, always
 * reusing the single valueMap. attachView must run first, because it creates every view and the
 * fragment that the handlers use. eventSubscribe separately supplies an event subscriber that can
 * add a configurable button next to the play icon.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.graphics.PointF;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.LifecycleOwner;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.meicam.sdk.NvsStreamingContext;
import com.veltatix.base.utils.CommonUtils;
import com.veltatix.base.utils.FormatUtils;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.EditorEngine;
import com.veltatix.engine.bean.BaseInfo;
import com.veltatix.engine.bean.ClipInfo;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.engine.bean.MeicamCompoundCaptionClip;
import com.veltatix.engine.bean.MeicamStickerClip;
import com.veltatix.engine.bean.MeicamVideoClip;
import com.veltatix.engine.bean.MeicamVideoTrack;
import com.veltatix.engine.bean.NvsObject;
import com.veltatix.engine.command.CaptionCommand;
import com.veltatix.engine.constant.NvsConstants;
import com.veltatix.player.fragment.VideoFragment;
import com.zentazo.edit_business.gxcore.GXEvent;
import com.zentazo.edit_business.gxcore.GXEventHandler;
import com.zentazo.edit_business.gxcore.GXEventStatus;
import com.zentazo.edit_business.gxcore.GXSubscriber;
import com.zentazo.edit_business.gxcore.IGXEventManager;
import com.zentazo.edit_business.vo.GXEventSetYoneEditMaViewCommonBtn;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps one editor context for its whole life. Views, the fragment and the flow mode exist only
 * after attachView. A second attachView inflates new views and adds a new fragment but reuses the
 * existing MainViewHelper, and it registers eventCallback with the context again.
 */
public class YoneEditMainView {
    /**
     * Sent as the sender name with every outgoing bundle. It holds the same text as
     * PREVIEW_SUBSCRIBER_NAME, but the two constants are used separately.
     */
    private static final String tag = "preview_main_view";
    /**
     * Set by attachView; the overload without a mode passes 0. Only the values 2, 3 and 5 turn on
     * the caption-position and caption-selection branches in notifyNodeBundle.
     */
    private int parentNodeFlowMode;
    private static final String PREVIEW_SUBSCRIBER_NAME = "preview_main_view";

    private ImageView mIconPlay;
    private TextView mEditTime;
    private TextView mConfirm;
    private VideoFragment mVideoFragment;
    private YoneEditorContext mEditContext;
    private ViewGroup mPreviewContainer;
    /**
     * Created once, on the first attachView. It is used to restore and position captions and to
     * find caption and sticker clips at a timeline position.
     */
    private MainViewHelper viewHelper;


    /**
     * Handed to MainViewHelper. handleViewExtra ignores every map it receives.
     */
    private IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore() {
        @Override
        public void handleViewExtra(Map<Integer, Object> objectMap) {

        }
    };

    private View rootView;
    /**
     * Carries bundles both ways: the parent calls notifyNodeBundle on it, and this class calls
     * sendNodeBundle on it with tag. attachView returns it.
     */
    private final INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        // Checks keys in a fixed order. Some branches return at once, so any key checked after
        // them in the same map is ignored; others fall through, so one map can trigger several
        // actions. For example, a map holding both style_open_mode and thumblist only resets and
        // reopens effect mode 0; the time label is not refreshed.
        @Override
        public void notifyNodeBundle(Map<Integer, Object> objectMap) {
            // A true value hides the confirm button with GONE, so it takes no layout space. False
            // shows it again.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_slice_hide_next)) {
                boolean sliceHideNext = (boolean) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_slice_hide_next);
                if (sliceHideNext) {
                    mConfirm.setVisibility(View.GONE);
                } else {
                    mConfirm.setVisibility(View.VISIBLE);
                }
            }
            // The value is ignored. The effect mode is reset and reopened as mode 0 with no clip,
            // and the return skips every later key.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_style_open_mode)) {

                mVideoFragment.resetFxEditMode();
                mVideoFragment.openFxEditMode(0, null, true);
                return;
            }


            // Only the value 1 acts. The transfer core's pair gives the track index at position 0
            // and the clip index at position 1; both must be non-negative. The track and the clip
            // are looked up in turn, and a null at either step leaves the transform box unchanged.
            // The branch returns for any value.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_other_open_mode)) {
                int value = (Integer) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_other_open_mode);
                if (value == 1) {
                    mVideoFragment.resetFxEditMode();
                    int[] pipIno = mEditContext.getTransferCore().getPipIno();
                    if (pipIno != null && pipIno[0] >= 0 && pipIno[1] >= 0) {
                        MeicamVideoTrack videoTrack = mEditContext.getEditorEngine().getVideoTrack(pipIno[0]);
                        if (videoTrack != null) {
                            MeicamVideoClip videoClip = videoTrack.getVideoClip(pipIno[1]);
                            if (videoClip != null) {
                                mVideoFragment.updateTransformFx(videoClip, true);
                            }
                        }
                    }
                }
                return;
            }


            // The value 2 clears the text-edit flag and closes effect mode, then reopens mode 2
            // after a delay. The value 3 sets the flag, resets effect mode at once, and restores
            // and positions the caption after a delay. Other values do nothing, but the branch
            // still returns.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_bottom_open_mode)) {
                int value = (Integer) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_bottom_open_mode);
                if (value == 2) {

                    mEditContext.getSupply().setOpenTxtEdit(false);
                    mVideoFragment.closeFxEditMode();
                    // The reopen is posted through the live window's queue 500 ms later, so it
                    // runs after closeFxEditMode has returned and after the work queued before it.
                    mVideoFragment.getLiveWindow().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            mVideoFragment.openFxEditMode(2, null, true);
                        }
                    }, 500);

                }
                if (value == 3) {

                    mEditContext.getSupply().setOpenTxtEdit(true);
                    // The caption restore and doCaptionPos(false) run 500 ms later and read the
                    // editor engine at that moment, not when the bundle arrived.
                    mVideoFragment.getLiveWindow().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            YOneLogger.e("-----------mEditContext.getEditorEngine():" + mEditContext.getEditorEngine().toString());
                            viewHelper.restoreCaption(mEditContext);
                            viewHelper.doCaptionPos(mEditContext, false);
                        }
                    }, 500);
                    // Runs at once, before the delayed caption restore above.
                    mVideoFragment.resetFxEditMode();
                }
                return;
            }
            // The label always reads "current / duration", both formatted from the core timeline's
            // microsecond values.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_thumblist)) {
                mEditTime.setText(FormatUtils.microsecond2Time(mEditContext.getCoreTimeLine().getCurrentPosition())
                        + " / "
                        + FormatUtils.microsecond2Time(mEditContext.getCoreTimeLine().getDuration()));

            }

            // Acts only as a stop: every key checked after it in the same map is skipped.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_speaker_init)) {

                return;
            }

            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_plus_video_recover_thumb)) {

                mEditTime.setText(FormatUtils.microsecond2Time(mEditContext.getCoreTimeLine().getCurrentPosition())
                        + " / "
                        + FormatUtils.microsecond2Time(mEditContext.getCoreTimeLine().getDuration()));

            }


            // Clears the transform target and the operation box. In flow modes 2, 3 and 5 it also
            // redoes caption positioning with true, but only while caption-position editing is on.
            // This branch does not return.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_outside)) {
                clickOutSide();
                if (parentNodeFlowMode == 2 ||
                        parentNodeFlowMode == 3 ||
                        parentNodeFlowMode == 5) {
                    if (mEditContext.getSupply().isIntoCaptionPosEdit()) {
                        viewHelper.doCaptionPos(mEditContext, true);
                    }
                }
            }

            // The value is a long position that only updates the label. No seek is made, because
            // playback is already at that point.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_seekViewOnPlay)) {
                long playPosition = (long) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_engine_seekViewOnPlay);
                mEditTime.setText(FormatUtils.microsecond2Time(playPosition) + " / " + FormatUtils.microsecond2Time(mEditContext.getCoreTimeLine().getDuration()));
            }

            // param_01 is the dragging flag and param_02 the start position. When paused, the
            // timeline seeks to start. While playing and dragging, playback stops first and then
            // seeks. While playing without dragging, playback goes on, but the label still shows
            // start. For example, playing with dragging false and start 2,000,000 gives no seek.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_ontimescroll)) {
                Map<String, Object> param = (Map<String, Object>) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_engine_ontimescroll);
                boolean isDraging = (boolean) param.get("param_01");
                long start = (long) param.get("param_02");
                if (!mEditContext.getEditorEngine().isPlaying()) {
                    mVideoFragment.seekTimeline(start, 0);
                } else if (isDraging) {
                    mVideoFragment.stopEngine();
                    mVideoFragment.seekTimeline(start, 0);
                }
                mEditTime.setText(FormatUtils.microsecond2Time(start) + " / " + FormatUtils.microsecond2Time(mEditContext.getCoreTimeLine().getDuration()));


                // Only the presence of param_03 matters; its value is never read. It triggers both
                // visibility checks on the operation boxes.
                if (param.containsKey("param_03")) {
                    mVideoFragment.checkOperationBoxVisible();
                    mVideoFragment.checkVideoClipOperationBoxVisible();
                }

            }

            // The long value is the trimmed clip's cut start, and the preview seeks there with
            // flag 0.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_track_thumbnailtrim)) {
                long cutBegin = (long) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_engine_track_thumbnailtrim);

                mVideoFragment.seekTimeline(cutBegin, 0);
            }

            // The transform box follows whichever video clip the context now marks as current.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_track_selectedchanged)) {

                mVideoFragment.updateTransformFx(mEditContext.getCurVideoClip(), true);

            }

            // Stops playback and returns, so later keys in the map are ignored.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_select_clip_by_click)) {
                mVideoFragment.stopEngine();
                return;
            }
            // Plays from the chosen slice's start to its end, and only when both the slice sign
            // and its chosen slice exist. It returns in every case.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_play_clip_by_click)) {


                if (mEditContext.getSliceSign() != null && mEditContext.getSliceSign().mChooseSlice != null) {
                    mVideoFragment.playVideo(mEditContext.getSliceSign().mChooseSlice.sliceStartIndex, mEditContext.getSliceSign().mChooseSlice.sliceEndIndex);
                }
                return;
            }


            // The role's start and end are multiplied by 1000 before playVideo, to match the
            // timeline units used elsewhere in this class. For example, 1500 and 4000 become
            // 1,500,000 and 4,000,000. A null role plays nothing, and the branch still returns.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_full_test_loook)) {
                YOneTransferCore.YOneRole.RoleInfo roleInfo = (YOneTransferCore.YOneRole.RoleInfo) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_full_test_loook);
                if (roleInfo != null) {
                    mVideoFragment.playVideo(roleInfo.getStartTime() * 1000L, roleInfo.getEndTime() * 1000L);
                }
                return;
            }
            // The value must be a HashMap, and param_01 (mark) and param_02 (openMode) must be
            // present ints, or the casts and unboxing throw. A blur effect of type 2 is built for
            // the fragment. Only mark 0 acts: openMode 0 calls updateEditFx with true, 1 calls it
            // without the flag, and any other mode does nothing.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click)) {
                HashMap<String, Object> param = (HashMap<String, Object>) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_bottom_water_mark_click);
                int mark = (int) param.get("param_01");
                int openMode = (int) param.get("param_02");
                BaseInfo effectInfo = new BaseInfo();
                effectInfo.setType(2);
                effectInfo.setName(Utils.getApp().getString(R.string.effect_blur));
                effectInfo.setCoverId(R.mipmap.ic_blur);
                if (mark == 0) {
                    if (openMode == 0) {
                        mVideoFragment.openFxEditMode(3, null, true);
                        mVideoFragment.updateEditFx(effectInfo, true);

                    } else if (openMode == 1) {
                        mVideoFragment.openFxEditMode(3, null, true);
                        mVideoFragment.updateEditFx(effectInfo);
                    }
                }
            }


            // Acts only when a UI clip is current. Its caption or sticker data is found by track
            // index and in point, then mode 0 opens on that clip, or with no clip if none is
            // found.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_mode_caption)) {
                if (mEditContext.getCurrentUIClip() != null) {
                    mVideoFragment.resetFxEditMode();
                    ClipInfo clipInfo = mEditContext.getEditorEngine().getCaptionStickerData(mEditContext.getCurrentUIClip().getTrackIndex(), mEditContext.getCurrentUIClip().getInPoint());
                    if (clipInfo != null) {
                        mVideoFragment.openFxEditMode(0, clipInfo, true);
                    } else {
                        mVideoFragment.openFxEditMode(0, null, true);
                    }
                }
            }

            // Applies only in flow modes 2, 3 and 5, and does nothing in mode 2 while the editor
            // is in create mode. Otherwise, effect mode resets and opens mode 0 only when caption
            // or sticker data exists at the current clip. It returns in every case.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_track_select_clip)) {
                if (parentNodeFlowMode == 2 ||
                        parentNodeFlowMode == 3 ||
                        parentNodeFlowMode == 5) {
                    if (parentNodeFlowMode == 2 && mEditContext.getEditorMode() == YoneEditorContext.EditorMode.mode_create) {
                        return;
                    } else {
                        if (mEditContext.getCurrentUIClip() != null) {
                            ClipInfo clipInfo = mEditContext.getEditorEngine().getCaptionStickerData(mEditContext.getCurrentUIClip().getTrackIndex(), mEditContext.getCurrentUIClip().getInPoint());
                            if (clipInfo != null) {

                                mVideoFragment.resetFxEditMode();
                                mVideoFragment.openFxEditMode(0, clipInfo, true);
                            }
                        }
                    }
                }
                return;
            }

            // Moves the transform box onto the newly added picture-in-picture clip.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_media_add_pip)) {
                MeicamVideoClip meicamVideoClip = (MeicamVideoClip) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_media_add_pip);
                mVideoFragment.updateTransformFx(meicamVideoClip, true);
            }
            // Either a main window reset or a picture-in-picture removal closes effect mode and
            // hides the transform view.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_main_window_reset) || objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_media_rm_pip)) {
                mVideoFragment.closeFxEditMode();
                mVideoFragment.setTransformViewVisible(View.GONE);
            }

            // param_01 is an existing caption or null, param_02 the new text, and param_03 the
            // open mode. It does nothing when there is neither a caption nor text. An existing
            // caption has its text changed. Otherwise, open mode 1 adds a caption spanning the
            // whole timeline, from 0 to its duration, and registers it with the text sign. Any
            // other mode changes the caption the fragment is editing, if it is one.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_txt_change)) {
                Map<String, Object> param = (Map<String, Object>) objectMap.get(INodeHelper.NodeHelperEvent.helper_event_txt_change);

                MeicamCaptionClip meicamCaptionClip = (MeicamCaptionClip) param.get("param_01");
                String text = (String) param.get("param_02");
                int openMode = (int) param.get("param_03");
                if (meicamCaptionClip == null && TextUtils.isEmpty(text)) {
                    return;
                }

                MeicamCaptionClip clipInfo;
                if (meicamCaptionClip != null) {
                    clipInfo = mEditContext.getEditorEngine().changeCaptionText(meicamCaptionClip, text);
                } else {
                    if (1 == openMode) {
                        clipInfo = mEditContext.getEditorEngine().addCaption(text, 0L, mEditContext.getCoreTimeLine().getDuration(), true, 0, true);
                        // The new caption's own index is stored as its cut-text index before it is
                        // added to the text sign.
                        clipInfo.setCutTxtIndex(clipInfo.getIndex());
                        mEditContext.getTxtSign().addTextClip(clipInfo);
                    } else {
                        if (mVideoFragment.getEditFx() instanceof MeicamCaptionClip) {
                            clipInfo = mEditContext.getEditorEngine().changeCaptionText((MeicamCaptionClip) mVideoFragment.getEditFx(), text);
                        } else {
                            clipInfo = mEditContext.getEditorEngine().changeCaptionText(meicamCaptionClip, text);
                        }

                    }
                }
                // Every result is marked as type "txt" and takes the style id of the current text
                // box style.
                clipInfo.setType("txt");
                clipInfo.setStyleId(mEditContext.getTxtCaption().getTxtBoxStyleId());
                {
                    // Scales both axes to 1.1. changeCaptionParam then gets the clip's current
                    // outline width together with 4f.
                    CaptionCommand.setParam(clipInfo, CaptionCommand.PARAM_SCALE_X, 1.1f);
                    CaptionCommand.setParam(clipInfo, CaptionCommand.PARAM_SCALE_Y, 1.1f);
                    Float weight = clipInfo == null ? null : Float.valueOf(clipInfo.getOutlineWidth());
                    mEditContext.getEditorEngine().changeCaptionParam(clipInfo, CaptionCommand.PARAM_OUTLINE_WIDTH, weight, 4f);
                }
                // After mode 0 opens on the caption, two separate bundles go out: first
                // style_open_mode with the open mode, then txt_clip_update with the clip. valueMap
                // is cleared before each, so each bundle carries one key.
                mVideoFragment.openFxEditMode(0, clipInfo, true);
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_style_open_mode, openMode);
                childNodeChannel.sendNodeBundle(valueMap, tag);
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_txt_clip_update, clipInfo);
                childNodeChannel.sendNodeBundle(valueMap, tag);

            }


            // Does the same as clickOutSide, but calls the fragment directly without the null
            // check.
            if (objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_live_window_outside)) {
                mVideoFragment.updateTransformFx(null);
                mVideoFragment.hideOperationBox();
            }
            objectMap.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_next_loading_end);
        }
    };
    /**
     * One map reused for every outgoing bundle. Each sender clears it and then puts a single key,
     * so no bundle carries a key left from an earlier send.
     */
    private Map<Integer, Object> valueMap = new HashMap<>();
    /**
     * The payload map for caption_focus. It is cleared on each hit and holds the hit clip under
     * param_01.
     */
    private Map<String, Object> hashMap = new HashMap<>();
    private LifecycleOwner owner;

    /**
     * Only stores the context; no view exists until attachView.
     */
    public YoneEditMainView(YoneEditorContext editorContext) {
        mEditContext = editorContext;
    }

    /**
     * The layout is inflated without attaching and then added by hand. initView needs rootView,
     * and the fragment is added to a container id inside that layout, so the layout is added to
     * rootContainer before initVideoFragment runs.
     */
    public INodeHelper.IChildNodeChannel attachView(int parentNodeFlowMode, ViewGroup rootContainer, LifecycleOwner owner, FragmentManager fm) {
        this.owner = owner;
        this.parentNodeFlowMode = parentNodeFlowMode;
        if (viewHelper == null) {
            viewHelper = new MainViewHelper(viewCore, mEditContext);
        }
        rootView = LayoutInflater.from(rootContainer.getContext()).inflate(getViewLayoutId(), rootContainer, false);
        rootContainer.addView(rootView);
        initView();
        initVideoFragment(fm);
        return childNodeChannel;
    }

    /**
     * For page nodes outside the multi-editor modes (flow mode 0: preview only).
     */
    public INodeHelper.IChildNodeChannel attachView(ViewGroup rootContainer, LifecycleOwner owner, FragmentManager fm) {
        // Mode 0 switches off every flow-mode branch in notifyNodeBundle.
        return attachView(0, rootContainer, owner, fm);
    }

    /**
     * Created on the first setCommonBtn call, then kept and reused.
     */
    private ImageView mCommonBtn;
    /**
     * Set only by attachEventCore. While null, publishing does nothing and forwarding marks the
     * event as UNHANDLED.
     */
    private IGXEventManager mEventManager;

    /**
     * The preview's event subscriber ("preview_main_view"): a "common button set" event shows or
     * hides a button with the given image beside the play icon; a tap on it publishes the
     * "common button click" event.
     */
    public GXSubscriber eventSubscribe() {
        // Each call returns a new subscriber, but all of them share mEventManager and the single
        // common button.
        return new GXSubscriber() {
            @Override
            public String getName() {
                return PREVIEW_SUBSCRIBER_NAME;
            }

            @Override
            public List<String> getSubscribedEvents() {
                return Collections.singletonList(GXEvent.even_yone_edit_main_view_common_btn_set);
            }

            @Override
            public void onEvent(GXEvent event) {
                // Only the set event with data of the matching type is handled and marked
                // COMPLETED; anything else is marked UNHANDLED. In both cases the subscriber name
                // and the resulting status are added to the event's flow.
                if (GXEvent.even_yone_edit_main_view_common_btn_set.equals(event.getName())
                        && event.getData() instanceof GXEventSetYoneEditMaViewCommonBtn) {
                    setCommonBtn((GXEventSetYoneEditMaViewCommonBtn) event.getData());
                    event.setStatus(GXEventStatus.COMPLETED);
                } else {
                    event.setStatus(GXEventStatus.UNHANDLED);
                }
                event.getFlow().add(new kotlin.Pair<>(PREVIEW_SUBSCRIBER_NAME, event.getStatus()));
            }

            // Broadcasts go through the same handling as direct events.
            @Override
            public void onBroadcastEvent(GXEvent event) {
                onEvent(event);
            }

            // The recipient is found by name through the attached manager. With no manager or no
            // match, the handler is never called and the event is marked UNHANDLED.
            @Override
            public void forwardEvent(GXEvent event, String recipientName, GXEventHandler handler) {
                GXSubscriber recipient = mEventManager == null ? null : mEventManager.getSubscriberByName(recipientName);
                if (recipient != null) {
                    handler.handleEvent(event, recipient);
                } else {
                    event.setStatus(GXEventStatus.UNHANDLED);
                }
            }

            @Override
            public void publishEvent(GXEvent event) {
                if (mEventManager != null) {
                    mEventManager.publish(event);
                }
            }

            @Override
            public void attachEventCore(IGXEventManager gxEventManager) {
                mEventManager = gxEventManager;
            }
        };
    }

    /**
     * Does nothing before initView, because there is no play icon yet. The button is created once,
     * given the play icon's width and height, and added to the icon's parent. Later calls only
     * update its image and visibility, so hiding it keeps it for a later show.
     */
    private void setCommonBtn(GXEventSetYoneEditMaViewCommonBtn config) {
        if (mIconPlay == null) {
            return;
        }
        if (mCommonBtn == null) {
            mCommonBtn = new ImageView(mIconPlay.getContext());
            // A tap publishes the click event with null data and this subscriber's name. Nothing
            // is sent while no manager is attached.
            mCommonBtn.setOnClickListener(new OnSafeClickListener() {
                @Override
                protected void onSafeClick(View v) {
                    if (mEventManager != null) {
                        mEventManager.publish(new GXEvent(GXEvent.even_yone_edit_main_view_common_btn_click, null, PREVIEW_SUBSCRIBER_NAME));
                    }
                }
            });
            ((ViewGroup) mIconPlay.getParent()).addView(mCommonBtn, new ViewGroup.LayoutParams(
                    mIconPlay.getLayoutParams().width, mIconPlay.getLayoutParams().height));
        }
        // A resource id of 0 keeps the image set by an earlier call.
        if (config.getRes() != 0) {
            mCommonBtn.setImageResource(config.getRes());
        }
        mCommonBtn.setVisibility(config.isShow() ? View.VISIBLE : View.GONE);
    }

    private int getViewLayoutId() {
        return R.layout.yone_edit_main_container;
    }

    private void initView() {
        mEditTime = rootView.findViewById(R.id.tv_edit_time);
        mIconPlay = rootView.findViewById(R.id.iv_icon_play);
        mConfirm = rootView.findViewById(R.id.tv_edit_confirm);

        // Registering eventCallback lets engine progress and state changes update the label and
        // play icon.
        if (mEditContext != null) {
            mEditContext.addPlayerCallBack(eventCallback);

        }

        // Reads the streaming engine's global state, not the fragment's. During playback a tap
        // stops it; otherwise a tap plays from the current position to the end with flag 0.
        mIconPlay.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                if (NvsStreamingContext.getInstance().getStreamingEngineState() == NvsStreamingContext.STREAMING_ENGINE_STATE_PLAYBACK) {
                    mVideoFragment.stopEngine();
                } else {
                    mVideoFragment.playVideo(mEditContext.getCoreTimeLine().getCurrentPosition(), mEditContext.getCoreTimeLine().getDuration(), 0);
                }
            }
        });
        // Has its own 1500 ms gate, measured by wall-clock time. A click counts only when more
        // than 1500 ms have passed since the last counted click. With a counted click at 1000, a
        // click at 2400 is ignored and one at 2600 counts. lastClickTime starts at 0, so the first
        // click passes.
        mConfirm.setOnClickListener(new View.OnClickListener() {

            private long lastClickTime = 0l;

            @Override
            public void onClick(View v) {
                long currentTime = Calendar.getInstance().getTimeInMillis();
                if (currentTime - lastClickTime > 1500) {
                    lastClickTime = currentTime;
                    this.onSafeClick(v);
                }

            }

            private void onSafeClick(View v) {
                valueMap.clear();
                // The confirm bundle always carries -1 as its value.
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm, -1);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }
        });
    }

    private void initVideoFragment(FragmentManager fm) {
        // The fragment's prepared callback tells the parent through multi_preview_prepared that
        // the preview can be used.
        mVideoFragment = VideoFragment.create(1, NvsConstants.sHdrPreviewMode);
        mVideoFragment.setLifeCycleListener(new VideoFragment.LifeCycleListener() {
            @Override
            public void onPresenterCreate() {
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_multi_preview_prepared, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }

        });
        // commitAllowingStateLoss lets the add go through even after the activity's state has been
        // saved.
        fm.beginTransaction().add(R.id.fl_preview_container, mVideoFragment).commitAllowingStateLoss();

        fm.beginTransaction().show(mVideoFragment);
        initListener();
    }

    private void initListener() {
        // Each live-window touch becomes a one-key bundle sent to the parent.
        mVideoFragment.setTouchEventListener(new VideoFragment.TouchEventListener() {
            @Override
            public void onLiveWindowClick(int type) {
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_live_window_outside, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }

            @Override
            public void onClickBoxOutside(int index) {
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_clickbox_outside, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }

            @Override
            public void onClickBox(int index, int type) {
            }

            @Override
            public void onDoubleClickBox(int index, int type) {
                YOneLogger.e("-----------index-----" + type);
                // Only type 0, and only while the operation box is visible, sends the double-click
                // edit with the box index.
                if (type == 0) {
                    if (mVideoFragment.operationBoxIsVisible()) {
                        valueMap.clear();
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_txt_double_click_edit, index);
                        childNodeChannel.sendNodeBundle(valueMap, tag);
                    }
                }
            }

            @Override
            public void onTouchBoxUp(PointF pointF, int index, boolean up) {
                super.onTouchBoxUp(pointF, index, up);
            }
        });

        mVideoFragment.setFxEditListener(new VideoFragment.FxEditListener() {
            @Override
            public void onChanged(int openMode, int index) {

            }

            // The deleted index is not forwarded; the bundle always carries 0.
            @Override
            public void onDelete(int index) {
                valueMap.clear();
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_clip_delete, 0);
                childNodeChannel.sendNodeBundle(valueMap, tag);
            }


            @Override
            public void onFxEditEnd(int index) {

            }

            /**
             * 触摸选择调节框
             */
            @Override
            public void onCheckSelected(PointF pointF, boolean isVideoClip) {

                // Acts only in text-edit mode. It collects caption and sticker clips at the
                // engine's current timeline position and tests the tap, with its coordinates cut
                // to int, against each clip's bounding vertices. The first clip hit ends the loop.
                // Only a caption other than the one being edited sends caption_focus and opens
                // mode 0; stickers and compound captions that are hit end the search without any
                // action.
                YOneLogger.e("YoneTag", isVideoClip + ":isVideoClip----------onCheckSelected:" + pointF + "----x:" + pointF.x + "-----y:" + pointF.y);
                if (!mEditContext.getSupply().isTxtEdit()) {
                    return;
                }
                // Reads the position from the engine singleton's current timeline, not from the
                // context's core timeline.
                long currentPosition = EditorEngine.getInstance().getCurrentTimeline().getCurrentPosition();
                List<ClipInfo<?>> clipInfoList = viewHelper.findAllCaptionStickByTimelinePosition(currentPosition);
                if (!CommonUtils.isEmpty(clipInfoList)) {
                    for (ClipInfo data : clipInfoList) {
                        List<PointF> pointFList = null;
                        boolean isCaption = false;
                        if (data instanceof MeicamCaptionClip) {
                            isCaption = true;
                            pointFList = ((MeicamCaptionClip) data).getBoundingRectangleVertices();
                        } else if (data instanceof MeicamStickerClip) {
                            pointFList = ((MeicamStickerClip) data).getBoundingRectangleVertices();
                        } else if (data instanceof MeicamCompoundCaptionClip) {
                            pointFList = ((MeicamCompoundCaptionClip) data).getCompoundBoundingVertices(1);
                        }
                        if (mVideoFragment.insideOperationBox(pointFList, (int) pointF.x, (int) pointF.y)) {
                            hashMap.clear();
                            hashMap.put("param_01", data);
                            if (!data.equals(mVideoFragment.getEditFx())) {
                                if (isCaption) {
                                    valueMap.clear();
                                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_caption_focus, hashMap);
                                    childNodeChannel.sendNodeBundle(valueMap, tag);
                                    mVideoFragment.openFxEditMode(0, data, true);
                                }
                            }
                            break;
                        }

                    }
                }

            }

            @Override
            public void onRotationAndScale(NvsObject<?> object, int type) {
                // Only caption clips of type "caption" copy their scale and rotation into the
                // supply.
                if (object instanceof MeicamCaptionClip) {
                    MeicamCaptionClip meicamCaptionClip = (MeicamCaptionClip) object;
                    if ("caption".equals(meicamCaptionClip.getType())) {
                        mEditContext.getSupply().setCaptionMarkScaleAndRotation(meicamCaptionClip.getScaleX(), meicamCaptionClip.getScaleY(), meicamCaptionClip.getRotation());

                    }
                }

            }

            @Override
            public void onTranslate(NvsObject<?> object, PointF newTrans, PointF moveValue, int type) {
                // For type 0 the object is cast to a caption clip without checking its type, so
                // only caption clips may arrive here. Its translation is stored only when the
                // clip's type is "caption".
                if (type == 0) {
                    if (object != null) {
                        MeicamCaptionClip clipInfo = (MeicamCaptionClip) object;
                        YOneLogger.e(clipInfo.getType() + "----setFxEditListener-----1--onTranslate:" + type);
                        if ("caption".equals(clipInfo.getType())) {
                            mEditContext.getSupply().setMoveCaptionXY(clipInfo.getTranslationX(), clipInfo.getTranslationY());
                        }

                    }

                }

            }

            @Override
            public void onDownClick(NvsObject<?> object, PointF pointF, int type) {
                super.onDownClick(object, pointF, type);
                // A press on a "caption"-type clip records its index as the marked caption, except
                // while caption-position editing is on.
                if (type == 0) {
                    if (object != null && object instanceof MeicamCaptionClip) {
                        MeicamCaptionClip captionClip = (MeicamCaptionClip) object;
                        if ("caption".equals(captionClip.getType())) {
                            if (!mEditContext.getSupply().isIntoCaptionPosEdit()) {
                                mEditContext.getSupply().setCaptionMarkPos(captionClip.getIndex());
                            }
                        }
                    }
                }
            }

            @Override
            public void onClipAlign(int align, int type, NvsObject<?> object) {
                super.onClipAlign(align, type, object);
                // Stores the alignment only for "caption"-type clips and only outside
                // caption-position editing.
                if (object instanceof MeicamCaptionClip) {
                    MeicamCaptionClip meicamCaptionClip = (MeicamCaptionClip) object;
                    if ("caption".equals(meicamCaptionClip.getType())) {
                        if (!mEditContext.getSupply().isIntoCaptionPosEdit()) {
                            mEditContext.getSupply().setCaptionAlign(align);
                        }
                    }
                }
            }
        });
    }

    /**
     * Skips the call when the fragment is not yet created, so it can run before initVideoFragment.
     */
    private void clickOutSide() {
        if (mVideoFragment != null) {
            mVideoFragment.updateTransformFx(null);
            mVideoFragment.hideOperationBox();
        }
    }

    /**
     * Registered in initView. Progress updates the label and forwards the raw progress to the
     * parent as core_play_progress.
     */
    YoneEditorContext.IEngineEventCallback eventCallback = new YoneEditorContext.IEngineEventCallback() {

        @Override
        public void onVideoProgress(long progress, long duration) {
            mEditTime.setText(FormatUtils.microsecond2Time(progress)
                    + " / "
                    + FormatUtils.microsecond2Time(duration));
            valueMap.clear();
            valueMap.put(INodeHelper.NodeHelperEvent.helper_event_core_play_progress, progress);
            childNodeChannel.sendNodeBundle(valueMap, tag);
        }

        @Override
        public void onVideoChangeState(int playbackstate) {

            // A state of 3 shows the pause icon, and any other state shows the play icon. The
            // label is then refreshed from the core timeline rather than from the callback's
            // values.
            if (playbackstate == 3) {
                mIconPlay.setImageResource(com.veltatix.myvideo.R.mipmap.control_bar_ic_pause);
            } else {
                mIconPlay.setImageResource(R.mipmap.ic_edit_play);
            }
            mEditTime.setText(FormatUtils.microsecond2Time(mEditContext.getCoreTimeLine().getCurrentPosition())
                    + " / "
                    + FormatUtils.microsecond2Time(mEditContext.getCoreTimeLine().getDuration()));

        }


        // Stopping needs no work here; the state callback has already reset the icon and label.
        @Override
        public void onVideoStop() {

        }

    };

}
