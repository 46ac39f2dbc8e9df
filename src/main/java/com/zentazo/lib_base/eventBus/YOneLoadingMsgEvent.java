/*
 * Wraps a loading-dialog title with an optional callback that receives the dialog's progress
 * interface; buildLoading is the only way to create one.
 */
package com.zentazo.lib_base.eventBus;

import com.zentazo.lib_base.view.CommonLoadingDialog;

public class YOneLoadingMsgEvent {

    public interface ILoadingPipCallBack{
        void onPipCallBack(CommonLoadingDialog.ICommonDialogProgress iCommonDialogProgress);
    }
    private final ILoadingPipCallBack pipCallBack;
    /**
     * Does nothing when the event was built with a null listener, so callers need not check first.
     */
    public void callPipCall(CommonLoadingDialog.ICommonDialogProgress iCommonDialogProgress){
        if (pipCallBack != null) {
            pipCallBack.onPipCallBack(iCommonDialogProgress);
        }
    }
    public YoneEventLoadingDialogVO msg;

    private YOneLoadingMsgEvent(ILoadingPipCallBack listener) {
        this.pipCallBack = listener;
    }


    public static YOneLoadingMsgEvent buildLoading(String msg, ILoadingPipCallBack listener) {
        YOneLoadingMsgEvent event = new YOneLoadingMsgEvent(listener);
        YoneEventLoadingDialogVO postVO = new YoneEventLoadingDialogVO();
        postVO.dialogTitle(msg);
        event.msg = postVO;
        return event;

    }


}
