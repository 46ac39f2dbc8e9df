/*
 * Shows the auto-caption panel. Two switches, kept opposite each other, decide whether captions
 * are applied, and a tip states how many points the whole video will cost. On confirm the user's
 * points are checked first; if they fall short, a top-up dialog is posted and nothing else
 * happens. Otherwise the choice is saved; when captions are applied, all slices are cleared, one
 * slice covering the whole video is added, and the slice processor runs behind a loading dialog.
 * The processor's result either tells the parent node to go on or posts a dialog to leave or
 * retry; attachView must run first, since initView reads the editor context.
 */
package com.dranero.yyjj.ui.yone.kit.common.editor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.config.vo.RechargeVo;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.zentazo.lib_base.eventBus.YOneEventMsgEvent;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.dranero.yyjj.ui.yone.kit.base.BaseLogicView;
import com.zentazo.edit_business.base.INodeHelper;
import com.zentazo.edit_business.base.IViewHelper;
import com.zentazo.edit_business.base.YoneProcessorGroup;
import com.dranero.yyjj.ui.yone.kit.common.processor.YOneSliceProcessor;
import com.zentazo.lib_base.eventBus.YOnePostResultDlg;
import com.zentazo.lib_base.eventBus.YoneEventTipDialogVO;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.dranero.yyjj.ui.yone.view.SwitchButton;
import com.veltatix.base.utils.YOneLogger;
import com.veltatix.myvideo.util.CommonLoadingText;
import com.zentazo.lib_base.view.CommonLoadingDialog;
import com.zentazo.edit_platform.YOneTransferCore;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class YoneAutoCaptionView extends BaseLogicView implements View.OnClickListener {

    /**
     * Sent as the source tag with node bundles, and returned as logicViewName.
     */
    private final String tag = "auto-caption-view";

    private View contentView;
    private SwitchButton mCbCaption, mCbAddCaption, mCbSignCaption;
    private View mSelectedConfirm;
    private YoneEditorContext mEditorContext;
    private TextView mAutoTipTxt;

    private YOneSliceProcessor sliceProcessor;

    private final IViewHelper.IViewCore viewCore = new IViewHelper.IViewCore() {
        @Override
        public void handleViewExtra(Map<Integer, Object> data) {

        }
    };


    //节点通道
    private final HashMap<Integer, Object> transferMap = new HashMap<>();
    /**
     * Returned to the caller of attachView. The panel sends its events through this channel, and
     * bundles that come in are ignored.
     */
    private final INodeHelper.IChildNodeChannel childNodeChannel = new INodeHelper.AbsChildNodeChannel() {
        @Override
        public void notifyNodeBundle(Map<Integer, Object> data) {

        }
    };


    private SliceViewHelper viewHelper;

    public YoneAutoCaptionView() {
        super();
    }


    /**
     * The editor context is set before inflating because initView reads the timeline duration from
     * it. The view is inflated unattached and then added to the container.
     */
    public INodeHelper.IChildNodeChannel attachView(YoneEditorContext editorContext, ViewGroup container) {
        this.mEditorContext = editorContext;
        contentView = LayoutInflater.from(container.getContext()).inflate(getViewLayoutId(), container, false);
        container.addView(contentView);
        initView(contentView);
        return childNodeChannel;
    }


    private int getViewLayoutId() {
        return R.layout.yone_view_auto_caption;
    }


    private void initView(View contentView) {
        mCbCaption = contentView.findViewById(R.id.cb_auto_cation);
        mCbAddCaption = contentView.findViewById(R.id.cb_add_cation);
        mCbSignCaption = contentView.findViewById(R.id.cb_sign_cation);

        // The add-caption switch is locked on. The sign switch starts checked, which matches
        // isApply's starting value of -1.
        mCbAddCaption.forbidSwitch(true);
        mCbAddCaption.setChecked(true);
        mCbSignCaption.setChecked(true);

        mSelectedConfirm = contentView.findViewById(R.id.tv_selected_confirm);
        mAutoTipTxt = contentView.findViewById(R.id.tv_tip_txt);
        // Cost in points: the timeline duration divided by 1,000,000, then by the configured
        // consume seconds, rounded up. For example, 95,000,000 with 30 gives 3.17, so 4 points.
        mCurrentNeedPoint = (int) (Math.ceil(mEditorContext.getCoreTimeLine().getDuration() / 1000f / 1000f / UserConfig.getInstance().getConfig().getPointConsumeSecond()));
        mAutoTipTxt.setText("开启后将按全视频时长扣除点数，预计扣除" + mCurrentNeedPoint + "点");
        mSelectedConfirm.setOnClickListener(this);

        DialogPoolHelper.INSTANCE.setTitleTip(CommonLoadingText.REMOVE_GLOBAL_SUBTITLES_IN_A_LATER_TIME);
        // The processor and its two callbacks are created only once for this view.
        if (sliceProcessor == null) {
            sliceProcessor = new YOneSliceProcessor(mEditorContext, new AbstractProcessor.IProcessorProgreeCallback() {

                @Override
                public void onLoadDialog(CommonLoadingDialog.IAttachProgress attach) {
                    // The processor hands over its progress hook, and the loading dialog is shown
                    // with that hook attached.
                    DialogPoolHelper.INSTANCE.setShowLoading(attach);
                    DialogPoolHelper.INSTANCE.showLoadingDialog();
                }
            });
            sliceProcessor.setExecuteStatusCallBack(new AbstractProcessor.IProcessorCallback() {
                @Override
                public void onProcessorResult(Bundle data) {
                    // Only the success and error codes are handled; any other code leaves the
                    // dialogs as they are.
                    int resultCode = data.getInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE);
                    if (resultCode == YoneProcessorGroup.result_success) {
                        // On success the loading dialog closes, then the shared map is emptied so
                        // the node receives only the next-step key.
                        DialogPoolHelper.INSTANCE.dismissLoadingDialog();
                        //清空处理
                        transferMap.clear();
                        //通知节点-生成完成
                        transferMap.put(INodeHelper.NodeHelperEvent.helper_event_tip_auto_caption_next, 0);
                        childNodeChannel.sendNodeBundle(transferMap, tag);

                    } else if (resultCode == YoneProcessorGroup.result_error) {
                        EventBus.getDefault().post(
                                YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                                        "全局去除字幕失败，请尝试重新获取或更换视频",
                                        "系统提示",
                                        "更换视频",
                                        YoneEventTipDialogVO.EventTipConstant.TIPTXT_CONFIRM,
                                        new YOnePostResultDlg.YoneTipDialogClickListener() {
                                            @Override
                                            public void onLeftClick(Dialog tipDialog) {
                                                tipDialog.dismiss();
                                                // The left button closes the tip and finishes the
                                                // hosting activity, leaving the editor.
                                                Activity activity = (Activity) contentView.getContext();
                                                if (activity != null) {
                                                    activity.finish();
                                                }
                                            }

                                            @Override
                                            public void onRightClick(Dialog tipDialog) {
                                                tipDialog.dismiss();
                                                // Retry clears the queued processors, queues the
                                                // same slice processor again and runs it on the
                                                // slice added at confirm.
                                                clearProcess();
                                                addProcessor(sliceProcessor);
                                                runProcess();
                                            }
                                        }));
                    }
                }
            });
        }


        mCbCaption.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isChecked) {
                // The two switches stay opposite: changing one flips the other. The flip is
                // wrapped in setCloseCallBack, set to true before and false after, and isApply
                // follows this switch, so captions on gives 1.
                mCbSignCaption.setCloseCallBack(true);
                mCbSignCaption.setChecked(!mCbSignCaption.isChecked());
                isApply = isChecked ? 1 : -1;
                mCbSignCaption.setCloseCallBack(false);
            }
        });
        mCbSignCaption.setmOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void OnCheckedChanged(boolean isChecked) {
                mCbCaption.setCloseCallBack(true);
                mCbCaption.setChecked(!mCbCaption.isChecked());
                // Mirror of the caption switch listener: the sign switch on gives isApply -1, and
                // off gives 1.
                isApply = isChecked ? -1 : 1;
                mCbCaption.setCloseCallBack(false);
            }
        });
    }

    /**
     * 添加覆盖全部视频的片段
     */
    private void handleAutoCaption(YoneEditorContext editorContext) {

        YOneTransferCore.YOneSliceSign sliceSign = editorContext.getSliceSign();
        YOneTransferCore.YOneSliceSign.YOneSlice slice = sliceSign.addYOneSlice();
        //合成片段
        long[] signResult = editorContext.getEditorEngine().addYoneSignByAllSlice(slice.getSliceText().getAItextLabel(), slice.getSliceIndex());
        // The engine returns four values for the whole-video slice: start, end, track index and
        // slice index. Start and end set the slice's bounds.
        slice.sliceStartIndex = signResult[0];
        slice.sliceEndIndex = signResult[1];
        // The track index is taken only when none is set yet, so later slices keep the first
        // track.
        if (sliceSign.getSliceTrackIndex() == -1) {
            sliceSign.setSliceTrackIndex((int) signResult[2]);
        }
        slice.setSliceIndex((int) signResult[3]);
        //设置唯一标识索引
        slice.setSliceIndex(sliceSign.getSlicesList().size());

        sliceSign.getSlicesList().add(slice);
        sliceSign.syncDataContainer(slice);

    }


    private int mCurrentNeedPoint;
    private Map<Integer, Object> valueMap = new HashMap<>();
    /**
     * 1 means apply captions and -1 means do not; only the two switch listeners change it.
     */
    private int isApply = -1;

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_selected_confirm) {


            YOneLogger.e(mEditorContext.getCoreTimeLine().getDuration() + "---------selected_confirm:" + isApply);

            RechargeVo recharge = UserConfig.getInstance().getRecharge();
            // Available points are the permanent plus the temporary points. With no recharge
            // record they count as 0, so any cost above 0 stops the confirm.
            int point = recharge != null ? recharge.getForeverPoint() + recharge.getTempPoint() : 0;

            // When points are short, a dialog offers cancel or the charge screen, and the return
            // skips saving the choice.
            if (point < mCurrentNeedPoint) {
                //点数不足进行提示
                EventBus.getDefault().post(
                        YOneEventMsgEvent.buildTextBtnWithLeftBtn(
                                "剩余点数不足,请及时充值",
                                "点数不足",
                                "取消",
                                YoneEventTipDialogVO.EventTipConstant.TIPTXT_BUY,
                                new YOnePostResultDlg.YoneTipDialogClickListener() {
                                    @Override
                                    public void onLeftClick(Dialog tipDialog) {
                                        tipDialog.dismiss();
                                    }

                                    @Override
                                    public void onRightClick(Dialog tipDialog) {
                                        tipDialog.dismiss();
                                        tipDialog.getContext().startActivity(new Intent(tipDialog.getContext(), ChargeActivity.class));
                                    }
                                }
                        )
                );
                return;
            }

            //保存配置
            mEditorContext.configAutoConfig(isApply);
            if (isApply > 0) {
                // Existing slices are cleared before the whole-video slice is added, so the
                // processor works on that one slice.
                mEditorContext.getSliceSign().clearAll();
                //添加全屏分片,并开始字幕获取
                //直接显示加载视图
                DialogPoolHelper.INSTANCE.showLoadingDialog();

                handleAutoCaption(mEditorContext);
                //开始轴全局获取字幕
                addProcessor(sliceProcessor);
                runProcess();
            }
            //清除浮层画图
            transferMap.clear();
            // Every confirm that passes the point check asks the node to clear the float layer,
            // whether or not captions were applied.
            transferMap.put(INodeHelper.NodeHelperEvent.helper_event_float_layer_clear, 0);
            childNodeChannel.sendNodeBundle(transferMap, logicViewName());
        }
    }

    @Override
    public String logicViewName() {
        return tag;
    }
}
