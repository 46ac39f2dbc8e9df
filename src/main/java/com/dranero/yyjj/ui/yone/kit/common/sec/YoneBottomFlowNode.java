/*
 * Builds the bottom toolbar for one editor step and sets up the processors that run when the user
 * moves past it. onChildFlowNode inflates the layout into the host area. initView then labels the
 * left, right and end buttons from per-mode tables indexed by flowMode - 1, and turns taps into
 * helper_event_bottom_click bundles sent through childNodeChannel. Depending on the mode, initView
 * registers a chain of precompile, config and export processors plus a retry processor.
 * checkNextCondition gates progress behind a confirmation dialog posted on EventBus; confirming
 * sets isNextCondition and, in modes 2 and 3, starts runProcess. onBackPressed relies on mHost,
 * which is set by attachHostArea.
 */
package com.dranero.yyjj.ui.yone.kit.common.sec;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbsYOneFlowNode;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.IFlowNode;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.common.editor.BottomViewHelper;
import com.dranero.yyjj.ui.yone.kit.common.processor.ConfigDuplicateProcessor;
import com.dranero.yyjj.ui.yone.kit.common.processor.DeepDuplicatesExportProcessor;
import com.dranero.yyjj.ui.yone.kit.common.processor.PreCompilerProcessor;
import com.dranero.yyjj.ui.yone.kit.common.processor.ReDuplicateRetryProcessor;
import com.dranero.yyjj.ui.yone.kit.common.processor.YoneExportProcessor;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.engine.bean.MeicamCaptionClip;
import com.veltatix.myvideo.util.CommonLoadingText;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YoneBottomFlowNode extends AbsYOneFlowNode implements Cloneable, IFlowNode.IFlowNodeBoard, View.OnAttachStateChangeListener {
    // 当前底部视图模式（1 字幕、2 打码、3 画中画/文本）
    private int flowMode = -1;
    /**
     * Created in mode 2 always, and in mode 3 only when the effect config switch is on; otherwise
     * it stays null, which is why the retry callback checks it.
     */
    private PreCompilerProcessor preCompileProcessor;

    private ReDuplicateRetryProcessor retryProcessor;
    /**
     * Suffix for logicNodeName. For example, logicName "A" gives the sender name "bottom-nodeA" on
     * every bundle this node sends.
     */
    private final String logicName;

    /**
     * The mode is expected to be 1 to 3, because initView reads the label and icon tables at index
     * mode - 1.
     */
    public YoneBottomFlowNode(int mode, String logicName) {
        this.flowMode = mode;
        this.logicName = logicName;
    }

    @Override
    public void onChildFlowNode(Bundle data, ViewGroup hostArea) {
        this.parentContainer = hostArea;
        // Clearing the host first leaves only this node's toolbar in the area.
        hostArea.removeAllViews();
        // Recreated on every call. The style-apply event in childNodeChannel uses it, so that
        // event needs this method to have run first.
        bottomHelper = new BottomViewHelper(viewCore, mEditorContext);

        LayoutInflater from = LayoutInflater.from(hostArea.getContext());
        // Inflating with attachToRoot false takes layout params from hostArea, and the explicit
        // addView below then adds the view exactly once.
        rootView = from.inflate(getViewLayoutId(), hostArea, false);
        hostArea.addView(rootView);
        // Must come after inflation, since initView looks up every child view on rootView.
        initView();
    }

    private int getViewLayoutId() {
        return R.layout.yone_node_dub;
    }

    private ConfigDuplicateProcessor configDuplicateProcessor;
    private YoneExportProcessor preExportProcessor;

    private BottomViewHelper bottomHelper;

    /**
     * Passed to BottomViewHelper; any extras it reports are ignored here.
     */
    private final IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore() {
        @Override
        public void handleViewExtra(Map<Integer, Object> value) {

        }
    };

    private ViewGroup parentContainer;

    /**
     * Two-way link with the host: notifyNodeBundle receives host events, and sendNodeBundle sends
     * events tagged with logicNodeName. attachHostArea registers it with the host.
     */
    private final INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void notifyNodeBundle(Map<Integer, Object> map) {
            // The style payload is a map holding the caption clip under "param_01" and the style
            // under "param_02".
            if (map.containsKey(INodeHelper.NodeHelperEvent.helper_event_txt_clip_apply_style)) {
                //设置字幕样式
                Map<String, Object> param = (Map<String, Object>) map.get(INodeHelper.NodeHelperEvent.helper_event_txt_clip_apply_style);
                MeicamCaptionClip clip = (MeicamCaptionClip) param.get("param_01");
                YOneTransferCore.YOneTxtStyle style = (YOneTransferCore.YOneTxtStyle) param.get("param_02");
                bottomHelper.applyTxtSyle(clip, style);
            }
            // In mode 3, a double-click on preview text is replayed as a right-button tap
            // (param_02 = 1), followed by a separate into-text-edit event with value 0. valueMap
            // is cleared between the two sends so the second bundle carries only the edit key.
            if (flowMode == 3) {
                if (map.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_txt_double_click_edit)) {
                    valueMap.clear();
                    mapValue.clear();
                    mapValue.put("param_01", flowMode);
                    mapValue.put("param_02", 1);
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_click, mapValue);
                    childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
                    valueMap.clear();
                    valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_into_txt_edit, 0);
                    childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
                }
            }
        }
    };

    /**
     * Shared scratch maps reused for every outgoing bundle. Each send clears them first so that no
     * key from an earlier event leaks into the next one.
     */
    private final Map<Integer, Object> valueMap = new HashMap<>();
    private final Map<String, Object> mapValue = new HashMap<>();

    /**
     * Binds the views, fills labels and click handlers, builds the processor chain for the mode,
     * and finally announces the open mode to the host.
     */
    private void initView() {
        mLeftIcon = rootView.findViewById(R.id.tv_left_icon);
        mRightIcon = rootView.findViewById(R.id.tv_right_icon);
        mIvLeftIconn = rootView.findViewById(R.id.iv_left_icon);
        mIvRightIcon = rootView.findViewById(R.id.iv_right_icon);
        mRightArea = rootView.findViewById(R.id.ll_right_area);
        mLeftArea = rootView.findViewById(R.id.ll_left_area);
        mEndArea = rootView.findViewById(R.id.ll_end_area);
        // Modes above the table size stop here once the views are bound, leaving labels, listeners
        // and processors unset.
        if (flowMode > bottomNodeMode.size()) return;
        boolean isDefaultEditor = mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default);
        // Mode 2, for example, reads row index 1 in both bottomNodeMode and bottomNodeModeRes.
        String[] iconDesc = bottomNodeMode.get(flowMode - 1);

        int[] itemDrawable = bottomNodeModeRes.get(flowMode - 1);
        mLeftIcon.setText(iconDesc[0]);
        mIvLeftIconn.setBackgroundResource(itemDrawable[0]);

        // Only the default editor in mode 2 (flowMode - 1 == 1) replaces the right button's table
        // icon and text with the deep-dup mark entry.
        if (mEditorContext != null && mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default) && flowMode - 1 == 1) {
            mIvRightIcon.setBackgroundResource(R.mipmap.yone_edit_bottom_deep_dup_mark);
            mRightIcon.setText("编辑打码");
        } else {
            mIvRightIcon.setBackgroundResource(itemDrawable[1]);
            mRightIcon.setText(iconDesc[1]);
        }

        // All three buttons send the same click bundle with param_01 = mode; param_02 tells them
        // apart as 0 for left, 1 for right and -1 for end.
        mLeftArea.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                valueMap.clear();
                mapValue.clear();
                mapValue.put("param_01", flowMode);
                mapValue.put("param_02", 0);
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_click, mapValue);
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
            }
        });
        mRightArea.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                valueMap.clear();
                mapValue.clear();
                mapValue.put("param_01", flowMode);
                mapValue.put("param_02", 1);
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_click, mapValue);
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
            }
        });

        // The end area is made visible only in mode 3 outside the default editor, so param_02 = -1
        // comes only from that case.
        mEndArea.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View v) {
                valueMap.clear();
                mapValue.clear();
                mapValue.put("param_01", flowMode);
                mapValue.put("param_02", -1);
                valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_click, mapValue);
                childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
            }
        });

        // On group success, mode 3 shows the loading dialog before onNodeSuccess, mode 2 advances
        // without it, and mode 1 does nothing.
        setLoaderCallback(new YoneProcessorGroup.ILoaderCallback() {
            @Override
            public void onSuccess(String processorName) {
                YOneLogger.e("------jdoe------zzz------setLoaderCallback onSuccess--------");
                if (flowMode == 3) {
                    DialogPoolHelper.INSTANCE.setTitleTip("预处理中");
                    DialogPoolHelper.INSTANCE.showLoadingDialog();
                    onNodeSuccess();
                }
                if (flowMode == 2) {
                    onNodeSuccess();
                }
            }

            @Override
            public void onFailed(AbstractProcessor processor, String desc) {
                String errorStr = desc;
                // A null or blank description falls back to a default message. The dialog is
                // dismissed so a failure does not leave the spinner on screen.
                if (desc == null || desc.isBlank()) {
                    errorStr = "合成失败";
                }
                ToastUtils.showShort(errorStr);
                DialogPoolHelper.INSTANCE.dismissLoadingDialog();
            }

            @Override
            public void onNext(AbstractProcessor processor) {
                String name = processor.processorName();
                if (name == null) return;
                // Only the processor with this exact name shows the loading dialog when the chain
                // steps to it.
                if (name.equals("preview logic node")) {
                    DialogPoolHelper.INSTANCE.setTitleTip("预处理中");
                    DialogPoolHelper.INSTANCE.showLoadingDialog();
                }
            }
        });
        // Built and started in every mode that passes the guard. A true state ends the precompile
        // retry when a precompile processor exists.
        retryProcessor = new ReDuplicateRetryProcessor(mEditorContext);
        retryProcessor.setStateCallback(new ReDuplicateRetryProcessor.IRequstStateCallback() {
            @Override
            public void onState(boolean state) {
                if (state) {
                    if (preCompileProcessor != null) {
                        preCompileProcessor.doRetryEnd();
                    }
                }
            }
        });
        // The mode 3 chain order is: optional precompile, then config duplicate, then either the
        // deep-dup export (default editor) or YoneExportProcessor.
        if (flowMode == 3) {
            if (mEditorContext.getSupply().isEffectConfigSwitch()) {
                preCompileProcessor = new PreCompilerProcessor(mEditorContext, progreeCallback);
                preCompileProcessor.setExecuteStatusCallBack(processorCallback);
                addProcessor(preCompileProcessor);
            }
            configDuplicateProcessor = new ConfigDuplicateProcessor(mEditorContext, progreeCallback);
            configDuplicateProcessor.setExecuteStatusCallBack(new AbstractProcessor.IProcessorCallback() {
                @Override
                public void onProcessorResult(Bundle bundle) {
                    // This callback dismisses the dialog only on result_error; every other code
                    // leaves it showing.
                    if (bundle.containsKey(YoneProcessorGroup.PROCESSOR_RESULT_CODE)) {
                        int result = bundle.getInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE);
                        if (result != YoneProcessorGroup.result_success && result == YoneProcessorGroup.result_error) {
                            DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                        }
                    }
                }
            });

            preExportProcessor = new YoneExportProcessor(flowMode, mEditorContext, progreeCallback);
            preExportProcessor.setExecuteStatusCallBack(processorCallback);
            addProcessor(configDuplicateProcessor);
            if (mEditorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)) {
                DeepDuplicatesExportProcessor exportProcessor = new DeepDuplicatesExportProcessor(mEditorContext);
                exportProcessor.setExecuteStatusCallBack(processorCallback);
                addProcessor(exportProcessor);
            } else {
                addProcessor(preExportProcessor);
            }
            //发一个去判断继续是否处理
            if (getPrevious() != null) {
                getPrevious().doAfterLogicCondition();
            }
        }
        //发起重试
        retryProcessor.process();
        // In mode 2 the left button appears only in the default editor, and the chain is
        // precompile followed by export, both reporting to processorCallback.
        if (flowMode == 2) {
            if (!isDefaultEditor) {
                mLeftArea.setVisibility(View.GONE);
            } else {
                mLeftArea.setVisibility(View.VISIBLE);
            }

            preCompileProcessor = new PreCompilerProcessor(mEditorContext, progreeCallback);
            preCompileProcessor.setExecuteStatusCallBack(processorCallback);
            preExportProcessor = new YoneExportProcessor(flowMode, mEditorContext, progreeCallback);
            preExportProcessor.setExecuteStatusCallBack(processorCallback);
            addProcessor(preCompileProcessor);
            addProcessor(preExportProcessor);
        }
        // The end button appears only in mode 3 outside the default editor; every other mode hides
        // it.
        if (flowMode == 3) {
            if (!isDefaultEditor) {
                mEndArea.setVisibility(View.VISIBLE);
            } else {
                mEndArea.setVisibility(View.GONE);
            }
        } else {
            mEndArea.setVisibility(View.GONE);
        }
        valueMap.clear();
        // Sent last, after listeners and processors are in place, so the host learns which toolbar
        // mode is active.
        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_bottom_open_mode, flowMode);
        childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
    }

    @Override
    public String logicNodeName() {
        return "bottom-node" + logicName;
    }

    @Override
    public boolean onBackPressed(Bundle data) {
        // The host handles back first. Only when it does not consume the event is this node's mode
        // written into data under BUNDLE_MODE.
        boolean result = mHost.doBackPressed(data);
        if (!result) {
            data.putInt(BUNDLE_MODE, flowMode);
        }
        return result;
    }

    private ImageView mIvRightIcon;

    private View mLeftArea;

    private View mEndArea;

    private ImageView mIvLeftIconn;

    private View mRightArea;

    private TextView mLeftIcon;

    private TextView mRightIcon;

    /**
     * Key under which onBackPressed stores flowMode in the back-press bundle.
     */
    public static final String BUNDLE_MODE = "FlowNodeMode";

    /**
     * One row per mode, indexed by mode - 1, with [0] as the left label and [1] as the right
     * label. It must keep the same row order as bottomNodeModeRes.
     */
    private final List<String[]> bottomNodeMode = new ArrayList<String[]>() {{
        add(new String[]{"智能字幕", "字幕样式"});
        add(new String[]{"新增打码", "标记打码"});
        add(new String[]{"画中画", "文本"});
    }};

    /**
     * Icon rows parallel to bottomNodeMode, with [0] for the left image and [1] for the right
     * image.
     */
    private final List<int[]> bottomNodeModeRes = new ArrayList<int[]>() {{
        add(new int[]{R.mipmap.yone_edit_bottom_auto_caption, R.mipmap.yone_edit_bottom_txt_style});
        add(new int[]{R.mipmap.yone_edit_add_water_mark, R.mipmap.yone_edit_bottom_water_mark});
        add(new int[]{R.mipmap.yone_edit_bottom_pip, R.mipmap.yone_edit_bottom_txt});
    }};

    @Override
    public void doAfterLogicCondition() {
        super.doAfterLogicCondition();
        // After the base handling, dismisses the shared loading dialog opened during processing.
        DialogPoolHelper.INSTANCE.dismissLoadingDialog();
    }

    /**
     * Hands a processor's progress attachment to the shared loading dialog; a null progress is
     * ignored.
     */
    private final AbstractProcessor.IProcessorProgreeCallback progreeCallback = new AbstractProcessor.IProcessorProgreeCallback() {

        @Override
        public void onLoadDialog(CommonLoadingDialog.IAttachProgress progress) {
            if (progress != null) {
                DialogPoolHelper.INSTANCE.setShowLoading(progress);
            }
        }
    };

    private final AbstractProcessor.IProcessorCallback processorCallback = new AbstractProcessor.IProcessorCallback() {
        @Override
        public void onProcessorResult(Bundle bundle) {
            // getInt returns 0 when the key is absent. Only result_start in mode 3 acts here, by
            // showing the loading dialog; every other code is ignored.
            int result = bundle.getInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE);
            if (result == YoneProcessorGroup.result_start) {
                if (flowMode == 3) {
                    DialogPoolHelper.INSTANCE.setTitleTip("预处理中");
                    DialogPoolHelper.INSTANCE.showLoadingDialog();
                }
            }
        }
    };
    /**
     * A latch that lets checkNextCondition return true. It is set after the user confirms, or in
     * mode 1 when a caption style is already chosen.
     */
    boolean isNextCondition = false;

    /**
     * Modes 2 and 3 return false while their dialog is pending; the confirm button then starts
     * runProcess itself instead of waiting for another check. Mode 1 posts its dialog but still
     * falls through to return the latch.
     */
    @Override
    public boolean checkNextCondition() {
        if (flowMode == 1) {
            // A style id of 0 or more counts as set. For example, an id of -1 means none is set,
            // which shows the warning while the latch is false.
            boolean txtTemplate = mEditorContext.getTxtCaption().getSignTxtStyleId() >= 0;
            if (!txtTemplate && !isNextCondition) {
                EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("您的字幕样式还未设置，下一步后将无法再进行更改设定", "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        // Confirming in mode 1 only sets the latch and sends preview_confirm with
                        // -1 to the host; no processing starts here.
                        isNextCondition = true;
                        valueMap.clear();
                        valueMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm, -1);
                        childNodeChannel.sendNodeBundle(valueMap, logicNodeName());
                        dialog.dismiss();
                    }
                }));
            } else {
                isNextCondition = true;
            }

        }
        if (flowMode == 2) {
            if (!isNextCondition) {
                EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("这一步将合成新的视频供操作预览", "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        DialogPoolHelper.INSTANCE.setTitleTip(CommonLoadingText.VIDEO_COMPOSITING_PLEASE_LATER);
                        DialogPoolHelper.INSTANCE.showLoadingDialog();
                        // The latch is set before runProcess, so a later check during processing
                        // returns true rather than showing the dialog again.
                        isNextCondition = true;
                        runProcess();
                        dialog.dismiss();
                    }
                }));
                return false;
            }
        }
        if (flowMode == 3) {
            if (!isNextCondition) {
                EventBus.getDefault().post(YOneEventMsgEvent.buildTextBtnWithLeftBtn("确认提交所有文本及字幕等操作么？", "系统提示", "取消", YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM, new YOnePostResultDlg.YoneTipDialogClickListener() {
                    @Override
                    public void onLeftClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void onRightClick(Dialog dialog) {
                        DialogPoolHelper.INSTANCE.setTitleTip(CommonLoadingText.VIDEO_COMPOSITING_PLEASE_LATER);
                        DialogPoolHelper.INSTANCE.showLoadingDialog();
                        isNextCondition = true;
                        runProcess();
                        dialog.dismiss();
                    }
                }));
                return false;
            }
        }
        return isNextCondition;
    }


    @Override
    public void attachHostArea(ViewGroup area, IFlowNode.IFlowNodeHost host) {
        // The area is kept for onAttachArea, and the host is kept for back-press handling and
        // getAttachHost.
        mHostArea = area;
        mHost = host;
        // Registering the channel lets the host deliver events to notifyNodeBundle.
        host.attachNodeChannel(childNodeChannel);
    }

    private ViewGroup mHostArea;

    @Override
    public IFlowNode.IFlowNodeHost getAttachHost() {
        return mHost;
    }

    private IFlowNode.IFlowNodeHost mHost;

    private View rootView;

    @Override
    public ViewGroup onAttachArea() {
        // Returns null until attachHostArea has been called.
        return mHostArea;
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {

    }
}
