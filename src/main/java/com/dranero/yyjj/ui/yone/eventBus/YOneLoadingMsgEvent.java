/*
 * Carries a loading-dialog description together with an optional progress callback. buildLoading
 * stores the callback, creates the YoneEventLoadingDialogVO and gives it the title. Whoever
 * handles the event later calls callPipCall with the dialog's ICommonDialogProgress listener, so
 * the callback can drive that dialog's progress.
 */
package com.dranero.yyjj.ui.yone.eventBus;

import com.dranero.yyjj.ui.yone.tip.YoneEventLoadingDialogVO;
import com.veltatix.myvideo.view.CommonLoadingDialog;

/**
 * 对话框 触发事件 组装类
 */
public class YOneLoadingMsgEvent {
    public YoneEventLoadingDialogVO msg;
    private final ILoadingPipCallBack pipCallBack;

    /**
     * 进度回调
     */
    public interface ILoadingPipCallBack {
        void onPipCallBack(CommonLoadingDialog.ICommonDialogProgress listener);
    }

    private YOneLoadingMsgEvent(ILoadingPipCallBack pipCallBack) {
        this.pipCallBack = pipCallBack;
    }

    /**
     * A null callback makes this a no-op, so events built without progress reporting can be
     * handled the same way.
     */
    public void callPipCall(CommonLoadingDialog.ICommonDialogProgress listener) {
        if (pipCallBack != null) {
            pipCallBack.onPipCallBack(listener);
        }
    }

    /**
     * 构建 Loading事件
     */
    public static YOneLoadingMsgEvent buildLoading(String tipTxt, ILoadingPipCallBack pipCallBack) {
        YOneLoadingMsgEvent msgEvent = new YOneLoadingMsgEvent(pipCallBack);
        YoneEventLoadingDialogVO dialogVO = new YoneEventLoadingDialogVO();
        dialogVO.dialogTitle(tipTxt);
        msgEvent.msg = dialogVO;
        return msgEvent;
    }
}
