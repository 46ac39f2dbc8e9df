/*
 * Lets the user pick local videos from a three-column grid, either a single video or, in
 * type_plus_video mode, up to five whose whole-minute durations stay under 30 in total, then hands
 * the pick to the editor context and advances the flow with onNodeSuccess. Taps from
 * SelectorAdapter go to doActionMultiple or to the single-pick branch. Both send 4K clips through
 * fileConvertFileLogic, which reuses an earlier converted file or asks through an EventBus dialog
 * before starting conversion. Conversion results arrive on convertFileObserver, registered in
 * initView and unregistered in onDestroyView, which swaps in the converted path and then either
 * caches it or continues with doHandlerSingleVideo. curSelectList, totalVideoTime and video4kMap
 * are shared by all these paths and reset when the view is destroyed.
 */
package com.dranero.yyjj.ui.yone.kit.common;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.dranero.yyjj.ui.sub.PreVideoActivity;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsPageFlowNode;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.zentazo.edit_business.interfaces.IAddDoorModeSceneCallback;
import com.zentazo.edit_business.util.BusinessEventConstants;
import com.dranero.yyjj.ui.yone.kit.common.editor.SelectorAdapter;
import com.dranero.yyjj.ui.yone.kit.create_edit.processor.RoleConfigProcessor;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.ui.yone.util.ItemDecoration;
import com.dranero.yyjj.ui.yone.util.MediaUtils;
import com.dranero.yyjj.ui.yone.util.TypePaserKt;
import com.dranero.yyjj.utils.ToastUtils;
import com.dranero.yyjj.utils.UIUtils;
import com.veltatix.base.utils.GsonUtils;
import com.veltatix.engine.bean.SettingParameter;
import com.veltatix.engine.observer.ConvertFileObserver;
import com.veltatix.engine.util.ConvertFileManager;
import com.veltatix.engine.util.IConvertManager;
import com.veltatix.engine.util.PathUtils;
import com.veltatix.engine.util.PreferencesManager;
import com.veltatix.engine.util.WhiteList;
import com.veltatix.myvideo.util.CommonLoadingText;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YoneEditorContext;
import com.zentazo.edit_platform.tts.ResActor;
import com.zentazo.edit_platform.tts.TtsActorManger;
import com.zentazo.edit_platform.util.MMKVS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * @desc class description：
 *  事件页面--选择素材的页面（可以多选，也可以单选）
 */
public class MaterialSelectFlowNode extends AbsPageFlowNode {

    //多个视频选中的item
    private final List<MediaUtils.MediaVO> curSelectList = new ArrayList<>();
    private SelectorAdapter mAdapter;//media的adapter
    private View mSelectClose;
    private View mSelectConfirm;
    private Group selectMutliVideoGroup;//底部多个视频选中的整个group
    /**
     * Visible only outside multi mode, where a single pick is confirmed.
     */
    private View ivSelectedConfirm;
    /**
     * Shows the multi-select count as (n/5); each path that adds to or removes from curSelectList
     * rewrites it.
     */
    private TextView ivSelectedConfirmCountTip;
    private RecyclerView mRvList;
    // 4K视频 存放转码后的路径地址  为了不用每次都去转码接口
    private final Map<String, String> video4kMap = new HashMap<>();
    //添加的视频时长总和
    private long totalVideoTime = 0;

    /**
     * Built in doHandlerSingleVideo in create mode and queued on the processor group only after
     * the points-cost dialog is confirmed.
     */
    private RoleConfigProcessor roleConfigProcessor;

    /**
     * 检测是否需要转码
     */
    private boolean checkFileIsTranscoding(String inPath) {
        // An empty or null path counts as not needing conversion, so WhiteList.checkVideoAssetIs4K
        // is not asked about it.
        return !TextUtils.isEmpty(inPath) && WhiteList.checkVideoAssetIs4K(inPath);
    }

    /**
     * 开始转码
     */
    private void doActionCovert(String oldPath) {
        // The converted file gets a path derived from the source file's name, and onConvertFinish
        // later finds this job's result by the source path.
        String newPath = PathUtils.getVideoConvertFilePath(TypePaserKt.getFileName(oldPath));
        IConvertManager.ConvertParam param = new IConvertManager.ConvertParam();
        Hashtable<String, Object> params = new Hashtable<>();
        SettingParameter settingParameter = GsonUtils.fromJson(PreferencesManager.get().getSettingParams(), SettingParameter.class);
        // Output height defaults to 720 and becomes 1080 only when the stored settings parse and
        // their compile resolution equals 3; a null parse result keeps 720.
        int height = 720;
        if (settingParameter != null && settingParameter.getCompileResolution() == 3) {
            height = 1080;
        }
        params.put("custom-video-height", height);
        param.appendParam(oldPath, newPath, true, 0, params);
        // Progress, success and failure are reported through convertFileObserver rather than
        // returned here.
        ConvertFileManager.getInstance().convertFile(param);
    }

    // 转码弹窗提示
    private void transcodingDialog(MediaUtils.MediaVO selectMedia, long tempTime, String tip) {
        // The left button only closes the dialog, so the item stays unselected, because
        // fileConvertFileLogic has already cleared its state.
        EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                tip,
                "系统提示",
                "取消",
                YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                new YOnePostResultDlg.YoneTipDialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Confirming selects the item before conversion starts, so onConvertFinish
                        // and onConvertCancel can find it as the last entry of curSelectList.
                        DialogPoolHelper.showLoadingDialog();
                        DialogPoolHelper.setTitleTip(CommonLoadingText.PREPROCESSING_PLEASE_WAIT);
                        dialog.dismiss();
                        // A zero duration leaves the running total unchanged.
                        if (tempTime > 0) {
                            totalVideoTime += tempTime;
                        }
                        curSelectList.add(selectMedia);
                        // The tag count is the 1-based selection order shown on the cell, which
                        // doActionMultiple renumbers when a video is deselected.
                        selectMedia.setSelectTagCount(curSelectList.size());
                        selectMedia.setState(true);
                        mAdapter.notifyItemChanged(selectMedia.getPosition());
                        ivSelectedConfirmCountTip.setText("(" + curSelectList.size() + "/5)");
                        doActionCovert(selectMedia.getPath());
                    }
                }));
    }

    /**
     * 转码的回调  只针对视频处理
     */
    private final ConvertFileObserver convertFileObserver = new ConvertFileObserver() {
        @Override
        public void onConvertProgress(float percentage) {
            // Each progress report shows the shared loading dialog again and attaches a hook that
            // reports the truncated percentage out of 100, so 42.7 becomes 42/100.
            DialogPoolHelper.showLoadingDialog();
            DialogPoolHelper.setTitleTip(CommonLoadingText.PREPROCESSING_PLEASE_WAIT);
            DialogPoolHelper.setShowLoading(new CommonLoadingDialog.IAttachProgress() {
                @Override
                public void onCallbackProgress(CommonLoadingDialog.ICommonDialogProgress commonDialogProgress) {
                    if (commonDialogProgress != null) {
                        commonDialogProgress.onProgress((int) percentage, 100);
                    }
                }
            });
        }

        @Override
        public void onConvertFinish(IConvertManager.ConvertParam param, boolean status) {
            // A failed conversion is handled like a cancel, which in multi mode removes the
            // selection that was just added.
            if (!status) {
                onConvertCancel();
                ToastUtils.show("视频转换失败");
                return;
            }
            Map<String, IConvertManager.ConvertParam.Param> paramMap = param.getParamMap();
            // In multi mode the finished job belongs to the last selection, added by the dialog
            // confirm; in single mode the pick sits at index 0.
            MediaUtils.MediaVO selectMedia = curSelectList.get((mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_plus_video) ? curSelectList.size() - 1 : 0);
            if (paramMap != null && !paramMap.isEmpty() && !TextUtils.isEmpty(selectMedia.getPath())) {
                IConvertManager.ConvertParam.Param convertParam = paramMap.get(selectMedia.getPath());
                if (convertParam != null) {
                    // The converted destination replaces the item's path, so the cache, the
                    // preview and later steps use the converted file.
                    selectMedia.setPath(convertParam.getDstFile());
                    // Multi mode caches the converted path under the item's id so a later
                    // reselection skips conversion; single mode goes straight on into
                    // doHandlerSingleVideo.
                    if (mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_plus_video) {
                        video4kMap.put("" + selectMedia.getId(), selectMedia.getPath());
                    } else {
                        doHandlerSingleVideo(selectMedia);
                    }
                }
            }
            DialogPoolHelper.dismissLoadingDialog();
        }

        @Override
        public void onConvertCancel() {
            // Only multi mode rolls back. The last selection is removed and its whole-minute
            // duration comes off the running total, so a 125,000 ms clip subtracts 2.
            if (mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_plus_video && !curSelectList.isEmpty()) {
                MediaUtils.MediaVO selectMedia = curSelectList.remove(curSelectList.size() - 1);
                totalVideoTime -= selectMedia.getDuration() / 1000 / 60;
                selectMedia.setState(false);
                mAdapter.notifyItemChanged(selectMedia.getPosition());
                ivSelectedConfirmCountTip.setText("(" + curSelectList.size() + "/5)");
            }
            DialogPoolHelper.dismissLoadingDialog();
        }
    };

    @Override
    public void openFlowNode(Bundle data, ViewGroup container) {
        // Shows this node by replacing whatever fragment the container holds. The owner must be a
        // FragmentActivity or the cast throws, and commitAllowingStateLoss lets the commit go
        // through after the activity has saved its state.
        FragmentTransaction transaction = ((FragmentActivity) mLineGroup.getAttachOwner()).getSupportFragmentManager().beginTransaction();
        transaction.replace(container.getId(), this);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.yone_frag_select_material, container, false);
    }

    @Override
    public void childViewCreated(View view, Bundle savedInstanceState) {
        // initView runs first so that mAdapter exists when loadData's media callback delivers the
        // list.
        initView(view);
        loadData();
    }

    private void initView(View view) {
        mSelectClose = view.findViewById(R.id.iv_yone_select_close);
        mSelectConfirm = view.findViewById(R.id.tv_selected_confirm);
        mRvList = view.findViewById(R.id.rv_material_list);
        mRvList.setLayoutManager(new GridLayoutManager(getContext(), 3));
        selectMutliVideoGroup = view.findViewById(R.id.selectMutliVideoGroup);
        ivSelectedConfirm = view.findViewById(R.id.iv_selected_confirm);
        TextView ivSelectedConfirmTip = view.findViewById(R.id.tv_tip_warning);
        ivSelectedConfirmCountTip = view.findViewById(R.id.iv_selected_confirm_count_tip);

        // Multi mode shows the bottom count group with the five-video, 30-minute hint; other modes
        // show the single confirm view instead.
        if (mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_plus_video) {
            ivSelectedConfirmTip.setText("最多可以添加5个视频,总时长不超过30分钟");
            ivSelectedConfirm.setVisibility(View.GONE);
            selectMutliVideoGroup.setVisibility(View.VISIBLE);
        } else {
            ivSelectedConfirm.setVisibility(View.VISIBLE);
            selectMutliVideoGroup.setVisibility(View.GONE);
            ivSelectedConfirmTip.setText("视频总时长限制不大于30分钟");
        }
        mAdapter = new SelectorAdapter(new SelectorAdapter.IMediaSelectCallBack() {
            @Override
            public void doSelectMedia(MediaUtils.MediaVO vo) {
                // Single mode keeps at most one pick in this path. The list is cleared first, and
                // a 4K clip that needs the dialog is not added here, because the dialog confirm
                // adds it.
                if (mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_plus_video) {
                    doActionMultiple(vo);
                } else {
                    curSelectList.clear();
                    if (fileConvertFileLogic(vo)) return;
                    curSelectList.add(vo);
                }
            }

            @Override
            public void doPlayMedia(MediaUtils.MediaVO vo) {
                // The preview opens the item's current path, which is the converted file once a
                // conversion has replaced it.
                PreVideoActivity.open(getContext(), vo.getPath());
            }

        });

        mRvList.addItemDecoration(new ItemDecoration(
                UIUtils.dp2px(getContext(), 13),
                UIUtils.dp2px(getContext(), 8),
                UIUtils.dp2px(getContext(), 13),
                UIUtils.dp2px(getContext(), 8)
        ));
        mRvList.setAdapter(mAdapter);
        mSelectClose.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Closing finishes the host activity directly instead of going through
                // onBackPressed.
                getActivity().finish();
            }
        });
        mSelectConfirm.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                // Multi mode passes the whole ordered list to the editor and advances. Single mode
                // still has to pass the 30-minute and 4K checks in doHandlerSingleVideo.
                if (!curSelectList.isEmpty()) {
                    if (mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_plus_video) {
                        mEditorContext.setEditorSource(TypePaserKt.toMediaData(curSelectList));
                        Bundle data = new Bundle();
                        onNodeSuccess(data);
                    } else {
                        MediaUtils.MediaVO selectMedia = curSelectList.get(0);
                        doHandlerSingleVideo(selectMedia);
                    }
                } else {
                    ToastUtils.show("请选择要编辑的视频");
                }
            }
        });
        // 注册回调
        ConvertFileManager.getInstance().registerConvertFileObserver(convertFileObserver);
        // Sets the shared loading dialog's title up front; the conversion paths set their own tip
        // whenever they show the dialog.
        DialogPoolHelper.setTitleTip("视频处理中");

    }

    /**
     * 多选模式下选中或取消选中一个视频
     */
    private void doActionMultiple(MediaUtils.MediaVO vo) {
        //判断是否8k视频
        if (WhiteList.checkVideoAssetIs8K(vo.getPath())) {
            // An 8K clip is refused before the deselect branch is reached, and its cell is redrawn
            // as unselected.
            vo.setState(false);
            mAdapter.notifyItemChanged(vo.getPosition());
            ToastUtils.show("不支持8K视频");
            return;
        }
        // Tapping an item that is already selected deselects it.
        if (curSelectList.contains(vo)) {
            // Subtracts the same whole-minute value that was added on selection, so 179,000 ms
            // counts as 2 minutes both ways.
            totalVideoTime -= vo.getDuration() / 1000 / 60;
            // Tag counts are 1-based, so list index startIndex is the item right after vo, and
            // each later item moves up by one. With A=1, B=2 and C=3, deselecting B starts at
            // index 2 and turns C into 2.
            int startIndex = vo.getSelectTagCount();
            for (int i = startIndex; i < curSelectList.size(); i++) {
                MediaUtils.MediaVO otherVo = curSelectList.get(i);
                otherVo.setSelectTagCount(otherVo.getSelectTagCount() - 1);
                mAdapter.notifyItemChanged(otherVo.getPosition());
            }
            curSelectList.remove(vo);
            ivSelectedConfirmCountTip.setText("(" + curSelectList.size() + "/5)");
            return;
        }

        // The count limit is checked before the duration, so a sixth pick always gets the count
        // message.
        if (curSelectList.size() >= 5) {
            ToastUtils.show("添加的视频已达到个数上限");
            vo.setState(false);
            mAdapter.notifyItemChanged(vo.getPosition());
            return;
        }

        long tempTime = vo.getDuration() / 1000 / 60;
        // Durations are floored to whole minutes and the new total must stay below 30. With 25
        // minutes already picked, a 4-minute clip fits (29) but a 5-minute clip is refused (30).
        if (totalVideoTime + tempTime >= 30) {
            vo.setState(false);
            mAdapter.notifyItemChanged(vo.getPosition());
            ToastUtils.show("添加的视频已达到时长上限");
            return;
        }

        // A 4K clip without a usable cached conversion stops here, and both its selection and the
        // time total are left to the dialog confirm.
        if (fileConvertFileLogic(vo)) return;

        totalVideoTime += tempTime;
        curSelectList.add(vo);
        // Its tag is the new list size, which is its place in the selection order.
        vo.setSelectTagCount(curSelectList.size());
        mAdapter.notifyItemChanged(vo.getPosition());
        ivSelectedConfirmCountTip.setText("(" + curSelectList.size() + "/5)");

    }

    private boolean fileConvertFileLogic(MediaUtils.MediaVO vo) {
        // 4K视频 处理
        if (checkFileIsTranscoding(vo.getPath())) {  // 转码 弹窗
            // The cache is keyed by the item's id as a string and is filled only in multi mode, by
            // onConvertFinish.
            String key = "" + vo.getId();
            if (video4kMap.containsKey(key)) {
                String tempPath = video4kMap.get(key);
                // A cached path is used only if the file still exists; otherwise the clip goes
                // through the dialog and conversion again.
                if (TypePaserKt.checkFileExistSafe(tempPath)) {
                    vo.setPath(tempPath);
                    return false;
                }
            }
            // The cell is redrawn unselected while the dialog is up, and returning true tells
            // callers not to add the item themselves.
            vo.setState(false);
            mAdapter.notifyItemChanged(vo.getPosition());
            // Passing the whole-minute duration means confirming the dialog adds it to totalVideoTime.
            transcodingDialog(vo, vo.getDuration() / 1000 / 60, "4K视频需要做转码处理,是否继续");
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        // Drops the shared dialog listener before teardown. It then resets the selection, the
        // cache and the total so a recreated view starts empty, and unregisters the observer so
        // conversion results stop reaching this node.
        DialogPoolHelper.cleanDialogListener();
        super.onDestroyView();
        curSelectList.clear();
        video4kMap.clear();
        totalVideoTime = 0;
        DialogPoolHelper.dismissLoadingDialog();
        ConvertFileManager.getInstance().unregisterConvertFileObserver(convertFileObserver);
    }

    @Override
    public boolean onBackPressed(Bundle data) {
        // 创建模式下交给父类处理
        if (mEditorContext.getEditorMode() != YoneEditorContext.EditorMode.mode_create) {
            // Modes other than create finish the host activity and return false without calling
            // the parent.
            if (getActivity() != null) {
                getActivity().finish();
            }
            return false;
        }
        return super.onBackPressed(data);
    }

    /**
     * 单个进入的视频的处理
     */
    private void doHandlerSingleVideo(MediaUtils.MediaVO media) {
        // Checked against the milliseconds, so anything past exactly 30 minutes is refused.
        if (media.getDuration() > 30L * 60 * 1000) { // 单个视频限制
            ToastUtils.show("请选择小于30分钟的视频");
        } else {
            // A 4K clip starts conversion instead of continuing here; onConvertFinish calls back
            // into this method with the converted path.
            if (checkFileIsTranscoding(media.getPath())) {  // 转码 弹窗
                doActionCovert(media.getPath());
                return;
            }
            if (mEditorContext.isMultipleModel()) {
                // The montage context keeps its videos as a list.
                mEditorContext.setEditorSource(TypePaserKt.toMediaData(java.util.Collections.singletonList(media)));
            } else {
                // Other contexts take the single item through transferVO.
                mEditorContext.setEditorSource(media.transferVO());
            }

            MMKVS.getMmkv().encode("tipTransferCount", 3);
            if (mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.mode_create) {
                // Built afresh on each confirm in create mode so it holds the current video's path.
                roleConfigProcessor = null;
                if (roleConfigProcessor == null) {
                    // The progress callback shows the shared loading dialog with the processor's
                    // progress hook attached.
                    roleConfigProcessor = new RoleConfigProcessor(mEditorContext, media.getPath(),new AbstractProcessor.IProcessorProgreeCallback(){

                        @Override
                        public void onLoadDialog(CommonLoadingDialog.IAttachProgress attachProgress) {
                            DialogPoolHelper.showLoadingDialog();
                            DialogPoolHelper.setShowLoading(attachProgress);
                        }
                    });
                    roleConfigProcessor.setExecuteStatusCallBack(new AbstractProcessor.IProcessorCallback() {
                        @Override
                        public void onProcessorResult(Bundle params) {
                            // Only the success code saves the draft, hides the loading dialog and
                            // advances; other codes leave the page and the dialog as they are.
                            int resultCode = params.getInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE);
                            if (resultCode == YoneProcessorGroup.result_success) {
                                if(mEditorContext!=null){
                                    mEditorContext.saveDraft();
                                }
                                DialogPoolHelper.dismissLoadingDialog();
                                Bundle data = new Bundle();
                                onNodeSuccess(data);
                            }
                        }
                    });
                }
                // The timeline duration, read after the source was set above, is divided by one
                // million and then by the configured seconds per point, rounded up. For example,
                // 95,000,000 with 30 per point gives about 3.17, so 4 points.
                float time = (mEditorContext.getCoreTimeLine().getDuration() / 1000f) / 1000f;
                double ceil = java.lang.Math.ceil(time / UserConfig.getInstance().getConfig().getPointConsumeSecond());
                int totalCoinCount = (int) ceil;
                EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                        "原片原创将按全视频时长扣除点数（每" + UserConfig.getInstance().getConfig().getPointConsumeSecond() + " s扣除1点），预计扣除" + totalCoinCount + "点",
                        "系统提示",
                        "取消",
                        YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                        new YOnePostResultDlg.YoneTipDialogClickListener() {
                            @Override
                            public void onLeftClick(Dialog dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onRightClick(Dialog dialog) {
                                // Clears any queued processors so only roleConfigProcessor runs,
                                // then starts the run; its result reaches the status callback set
                                // above.
                                dialog.dismiss();
                                clearProcessorGroup();
                                addProcessor(roleConfigProcessor);
                                runProcess();
                            }
                        }));
            } else if (mEditorContext.getEditorMode() == YoneEditorContext.EditorMode.type_auto_ex && getModeDoor() != null) {
                // 逐帧去重: the door's frame-by-frame scene works on the picked video first.
                setModeSceneCallback(new IAddDoorModeSceneCallback() {
                    @Override
                    public void onModeSceneSuccess(String nodeStr, String sceneName, YoneProcessorGroup group) {
                        onNodeSuccess(new Bundle());
                    }

                    @Override
                    public void onModeSceneFailed(String sceneName, YoneProcessorGroup group, String extra) {
                    }
                });
                getModeDoor().modeHandle(BusinessEventConstants.door_frame_by_frame_deduplication, null);
            } else {
                // Modes with no extra step advance at once with an empty bundle.
                onNodeSuccess(new Bundle());
            }
        }
    }

    private void loadData() {
        // The grid is filled whenever the local video query answers; the null check skips the
        // update when no adapter has been created.
        MediaUtils.getAllVideoInfos(getActivity(), new MediaUtils.LocalMediaCallback() {
            @Override
            public void onLocalMediaCallback(List<MediaUtils.MediaVO> source) {
                if (mAdapter != null) {
                    mAdapter.setNewData(source);
                }
            }
        });
        // 预加载TTS人物信息  就是预加载AI回音的人物音色
        RetrofitRequest.sendGetRequest("/voice/actor/config", null, new Subscriber<List<ResActor>>() {
            @Override
            public void onResult(List<ResActor> actorList) {
                // A null list leaves the actor manager untouched, and failures only go to the
                // default handler.
                if (actorList != null) {
                    TtsActorManger.getInstance().buildActor(actorList);
                }
            }

            @Override
            public void onAfterFailure(int errCode, String errMsg) {
                super.onAfterFailure(errCode, errMsg);
            }
        });


    }

    @Override
    public String logicNodeName() {
        // Returns a fixed identifier for this node.
        return "select-material-source";
    }
}
