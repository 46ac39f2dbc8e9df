/*
 * Keeps a loading dialog on its own looper thread. run() prepares a Looper, creates the dialog and
 * a Handler, then loops until destroyDialog() quits that looper. The public methods are called
 * from other threads; each queues a numbered message that handleMessage applies to the dialog on
 * the looper thread, in the order sent. Until run() has created the handler, these methods drop
 * their requests. mProgress is changed only on the looper thread, while mDialogProgress and
 * tmpProgress are written by callers and read by the handler.
 */
package com.veltatix.myvideo.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 功能描述:  在新线程中UI操作ProgressDialog消息队列
 */
public class DialogHandlerThread extends Thread{

    /**
     * Created inside run() on the looper thread, and set to null by destroyDialog().
     */
    CommonLoadingDialog mCommonLoadingDialog;
    private Context mContext;
    /**
     * The currently attached callback. Before it is replaced or cleared, it receives null.
     */
    private CommonLoadingDialog.IAttachProgress mProgress;
    /**
     * Progress target stored by sendProgress and called from the dialog_set_progress case.
     */
    private CommonLoadingDialog.ICommonDialogProgress mDialogProgress;
    private Handler handler;
    private Looper mLooper;
    /**
     * A single holder that every sendProgress call reuses as the message payload.
     */
    private TmpProgress tmpProgress;

    /**
     * Message codes that are matched in the handleMessage switch.
     */
    private final int dialog_clean=0;
    private final int dialog_show=1;
    private final int dialog_dismiss=2;
    private final int dialog_set_title=3;
    private final int dialog_set_callback=4;
    private final int dialog_set_progress=5;


    public DialogHandlerThread(Context mContext) {
        this.mContext = mContext;

    }

    @Override
    public void run() {
        //准备消息循环
        Looper.prepare();
        //绑定当前线程的消息循环机制
        mCommonLoadingDialog = new CommonLoadingDialog(this.mContext);
        mLooper = Looper.myLooper();
        // The handler is bound to this thread's looper, so every message is handled here and not
        // on the caller's thread.
        handler=new Handler(mLooper){
            @Override
            public void handleMessage(Message msg) {
                // After destroyDialog() has cleared the context, messages still in the queue are
                // ignored.
                if(mContext == null) return;

                switch (msg.what){
                    // Tells the attached callback it is detached by passing null, then forgets it.
                    case dialog_clean:
                        if(mProgress != null){
                            mProgress.onCallbackProgress(null);
                            mProgress = null;
                        }
                        break;
                    case dialog_show:
                        if(checkActivityActive()){
                            if(mCommonLoadingDialog!=null&&!mCommonLoadingDialog.isShowing()){
                                mCommonLoadingDialog.show();

                            }
                        }
                        break;
                    case dialog_dismiss:
                        if(checkActivityActive()){
                            if(mCommonLoadingDialog!=null){
                                mCommonLoadingDialog.dismiss();

                            }
                        }
                        break;
                    case dialog_set_title:
                        if(checkActivityActive()){
                            if(mCommonLoadingDialog!=null){
                                mCommonLoadingDialog.setTitleTip(msg.obj.toString());

                            }
                        }
                        break;
                    case dialog_set_callback:
                        // A null callback ends handleMessage without changing anything.
                        if(msg.obj == null) return;
                        if(checkActivityActive()){
                            if(mCommonLoadingDialog != null){
                                // Notifying and replacing the old callback keeps at most one
                                // attached. The dialog is then shown if it is hidden.
                                if(mProgress != null){
                                    mProgress.onCallbackProgress(null);
                                }
                                mProgress = (CommonLoadingDialog.IAttachProgress)msg.obj;
                                mCommonLoadingDialog.showProgress(mProgress);
                                if(!mCommonLoadingDialog.isShowing()){
                                    mCommonLoadingDialog.show();
                                }
                            }
                        }
                        break;
                    // Unlike most other cases, this one does not check the activity. It only needs
                    // a stored target.
                    case dialog_set_progress:
                        if(mDialogProgress!=null){
                            // For example, sendProgress(p, 3, 10) stores 3 and 10 in the holder,
                            // and this case calls p.onProgress(3, 10).
                            TmpProgress obj = (TmpProgress) msg.obj;
                            mDialogProgress.onProgress(obj.curProgress,obj.totalProgress);
                        }
                        break;
                }
            }
        };
        //开启消息循环，这个方法会进入一个无限循环，直到looper对象的quit()执行
        Looper.loop();



    }
    /**
     * Assumes mContext is an Activity. Returns false once destroyDialog() has nulled it or the
     * activity is finishing or destroyed.
     */
    private boolean checkActivityActive() {
        if(mContext == null) return false;
        return !((Activity)mContext).isFinishing() && !((Activity)mContext).isDestroyed();
    }
    /**
     * Reads the dialog state directly from the caller's thread instead of going through the queue.
     */
    public boolean isShowing(){
        if(checkActivityActive()){
            if(mCommonLoadingDialog == null) return false;
            return mCommonLoadingDialog.isShowing();
        }
        return false;
    }

    /**
     * Does nothing while the activity is inactive or before run() has created the handler.
     */
    public void showLoadingDialog() {
        if(checkActivityActive()){
            if(handler==null){
                return;
            }
            Message message = Message.obtain(handler, dialog_show);
            handler.sendMessage(message);
        }
    }

    public void dismissLoadingDialog() {
        if(checkActivityActive()){
            if(handler==null){
                return;
            }
            Message message = Message.obtain(handler, dialog_dismiss);
            handler.sendMessage(message);
        }
    }

    public void setTitleTip(String title) {
        if(checkActivityActive()){
            if(handler==null){
                return;
            }
            Message message = Message.obtain(handler, dialog_set_title, title);
            handler.sendMessage(message);
        }
    }

    public void showProgress(CommonLoadingDialog.IAttachProgress attachProgress) {
        if(checkActivityActive()){
            if(handler==null){
                return;
            }
            Message message = Message.obtain(handler, dialog_set_callback, attachProgress);
            handler.sendMessage(message);
        }
    }

    public void sendProgress(CommonLoadingDialog.ICommonDialogProgress mProgress, int curProgress, int totalProgress){
        if(checkActivityActive()){
            if(handler==null){
                return;
            }
            if(mProgress == null) return;

            // Stored in a field so the looper thread can read it when the message arrives.
            mDialogProgress = mProgress;
            if(tmpProgress == null){
                tmpProgress = new TmpProgress();
            }
            tmpProgress.curProgress = curProgress;
            tmpProgress.totalProgress = totalProgress;
            Message message = Message.obtain(handler, dialog_set_progress, tmpProgress);
            handler.sendMessage(message);
        }
    }

    /**
     * Skips the activity check, so a listener can still be detached while the activity is
     * finishing.
     */
    public void cleanDialogListener() {
        if(handler==null){
            return;
        }
        Message message = Message.obtain(handler, dialog_clean);
        handler.sendMessage(message);
    }

    /**
     * dismissLoadingDialog() runs first, while mContext is still set. That message may be handled
     * after mContext is cleared below and then ignored. The posted runnable does not go through
     * handleMessage, and it holds the dialog in a local, so it still dismisses the dialog after
     * the field is nulled.
     */
    public void destroyDialog() {
        dismissLoadingDialog();
        final CommonLoadingDialog dialog = mCommonLoadingDialog;
        if(handler != null && dialog != null){
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(dialog.isShowing()){
                        dialog.dismiss();
                    }
                }
            });
        }
        mCommonLoadingDialog = null;
        if(mLooper != null){
            // quitSafely lets messages that are already due run before the loop ends, including
            // the runnable posted above.
            mLooper.quitSafely(); //一定要调用quit方法，否则线程不会退出
        }
        mContext = null;
    }

    /**
     * Plain holder for one progress pair, carried in Message.obj.
     */
    private static class TmpProgress{
        int curProgress; //当前进度
        int totalProgress; //总进度
    }

    private void show(){

        new Handler(mLooper).post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    private void hide(){

        new Handler(mLooper).post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }

    private void dismiss(){

        new Handler(mLooper).post(new Runnable() {
            @Override
            public void run() {
            }
        });

    }
}
