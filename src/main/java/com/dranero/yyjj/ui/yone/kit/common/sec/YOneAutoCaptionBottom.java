/*
 * Bottom panel where the user turns auto captions on or off and confirms the choice. attachView
 * stores the editor context first, then inflates the layout into the parent and wires the views,
 * and returns the channel the parent uses to talk to this panel; it must run before any click,
 * since the handlers read mEditorContext. On confirm, the choice is recorded, a new caption slice
 * is built and registered with the editor engine, and the slice processor is queued and run. When
 * the processor reports success, a "next" event goes to the parent. The channel also answers a
 * negative preview-confirm event when captions are enabled in the config.
 */
package com.dranero.yyjj.ui.yone.kit.common.sec;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;

import com.dranero.yyjj.R;
import com.dranero.yyjj.state.OnSafeClickListener;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.dranero.yyjj.ui.yone.kit.base.BaseLogicView;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.common.processor.YOneSliceProcessor;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.ui.yone.view.SwitchButton;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.HashMap;
import java.util.Map;

public class YOneAutoCaptionBottom extends BaseLogicView {
    private final String tag = "auto-caption";
    private YoneEditorContext mEditorContext;
    private View contentView;
    private YOneSliceProcessor sliceProcessor;
    /**
     * Stays 0 until the switch is first toggled, so confirming without touching it records 0
     * rather than 1 or -1.
     */
    private int isApply;
    private LifecycleOwner owner;

    @Override
    public String logicViewName() {
        return "auto-caption-view";
    }

    public INodeHelper.IChildNodeChannel attachView(YoneEditorContext editorContext, ViewGroup parentView, LifecycleOwner lifecycleOwner) {
        this.owner = lifecycleOwner;
        this.mEditorContext = editorContext;
        parentView.addView(contentView = LayoutInflater.from(parentView.getContext()).inflate(getViewLayoutId(), parentView, false));
        initView(contentView);
        return childNodeChannel;
    }

    private void initView(View view) {
        SwitchButton btnAutoCaption = view.findViewById(R.id.cb_auto_caption);
        View viewConfimAuto = view.findViewById(R.id.iv_bottom_confirm);
        btnAutoCaption.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isChecked) {
                // Maps the switch to 1 for on and -1 for off, the value later passed to
                // configAutoConfig.
                isApply = isChecked ? 1 : -1;
            }
        });
        // Built only once per instance, so a second attachView keeps the processor created with
        // the first call's editor context.
        if (sliceProcessor == null) {
            sliceProcessor = new YOneSliceProcessor(mEditorContext, new AbstractProcessor.IProcessorProgreeCallback() {
                @Override
                public void onLoadDialog(CommonLoadingDialog.IAttachProgress progress) {
                    // The progress hook is handed to the shared dialog helper before the dialog is
                    // shown, so the dialog can report this processor's progress.
                    DialogPoolHelper.INSTANCE.setShowLoading(progress);
                    DialogPoolHelper.INSTANCE.showLoadingDialog();
                }
            });
            sliceProcessor.setExecuteStatusCallBack(new AbstractProcessor.IProcessorCallback() {
                @Override
                public void onProcessorResult(Bundle bundle) {
                    // Only a success code tells the parent to move on; a failure only closes the
                    // loading dialog.
                    if (bundle.getInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE) == YoneProcessorGroup.result_success) {
                        DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                        // transferMap is shared with the channel's own replies, so it is cleared
                        // to send exactly one event.
                        transferMap.clear();
                        transferMap.put(INodeHelper.NodeHelperEvent.helper_event_tip_auto_caption_next, 0);
                        childNodeChannel.sendNodeBundle(transferMap, tag);
                    } else if (bundle.getInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE) == YoneProcessorGroup.result_error) {
                        DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                    }
                }
            });
        }
        viewConfimAuto.setOnClickListener(new OnSafeClickListener() {
            @Override
            protected void onSafeClick(View view) {
                mEditorContext.configAutoConfig(isApply);//先记录用户是否打开字幕
                DialogPoolHelper.INSTANCE.showLoadingDialog();
                handleAutoCaption(mEditorContext);//原始数据转换为当前用户的自定义结构;
                addProcessor(sliceProcessor);
                runProcess();
            }
        });
    }

    /**
     * Creates a new caption slice and places it on the timeline. The engine returns four values:
     * start, end, track index and slice index.
     */
    private void handleAutoCaption(YoneEditorContext mEditorContext) {
        YOneTransferCore.YOneSliceSign sliceSign = mEditorContext.getSliceSign();
        YOneTransferCore.YOneSliceSign.YOneSlice yoneSlice = sliceSign.addYOneSlice();
        long[] resultSign = mEditorContext.getEditorEngine().addYoneSignByAllSlice(yoneSlice.getSliceText().getAItextLabel(), yoneSlice.getSliceIndex());
        yoneSlice.sliceStartIndex = resultSign[0];
        yoneSlice.sliceEndIndex = resultSign[1];
        // The track index is set only while it is still -1, so the first slice decides the caption
        // track and later slices keep it.
        if (sliceSign.getSliceTrackIndex() == -1) {
            sliceSign.setSliceTrackIndex((int) resultSign[2]);
        }
        yoneSlice.setSliceIndex((int) resultSign[3]);//指定当前索引;
        yoneSlice.setSliceIndex(sliceSign.getSlicesList().size());//指定当前字幕的位置.
        sliceSign.getSlicesList().add(yoneSlice);
        sliceSign.syncDataContainer(yoneSlice);
    }

    private int getViewLayoutId() {
        return R.layout.yone_view_bottom_auto_caption;
    }

    private HashMap<Integer, Object> transferMap = new HashMap<>();
    //当处理完成子视图的时候，则会发送一个消息出去.message-flow
    private INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void notifyNodeBundle(Map<Integer, Object> bundle) {
            // Only a negative preview-confirm value is handled; zero or positive values and other
            // events are ignored.
            if (bundle.containsKey(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm)) {
                if (((int) bundle.get(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm)) < 0) {
                    // The reply goes out under logicViewName() as its tag, not the "auto-caption"
                    // tag used for the success event.
                    if (mEditorContext.getAiOptConfig().getAutoCaption() > 0) {//表示字幕是开启的;
                        transferMap.clear();
                        transferMap.put(INodeHelper.NodeHelperEvent.helper_event_engine_preview_confirm, 0);
                        childNodeChannel.sendNodeBundle(transferMap, logicViewName());
                    }
                }
            }
        }
    };
}
