/*
 * Runs a dedicated looper thread that owns a BusinessLoadingDialog and applies show, dismiss,
 * progress, title, tip and task-list changes to it one message at a time. The public methods can
 * be called from any thread. Each checks that the weakly held Activity is still alive and that the
 * handler exists, drops any pending message of its own kind, then posts a fresh one. The handler
 * built in run() re-checks the Activity and updates the dialog on the looper thread. The handler
 * and dialog exist only once start() has run far enough to create them, so calls made earlier are
 * silently dropped, and destroyDialog tears the whole setup down.
 */
package com.zentazo.lib_base.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veltatix.base.utils.YOneLogger;
import com.zentazo.lib_base.view.adapter.BusinessLoadingItem;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DialogHandlerThread extends Thread {
    private static String TAG = "DialogHandlerThread --> ";
    /**
     * Created inside run() after Looper.prepare, on this thread rather than the caller's;
     * destroyDialog sets it to null.
     */
    private BusinessLoadingDialog mBusinessLoading;
    /**
     * Volatile so that a thread calling destroyDialog sees the looper that run() stored.
     */
    private volatile Looper mLooper;
    /**
     * Stays null until run() builds it, and every public sender returns early while it is null.
     */
    private Handler dialogHandler;
    /**
     * Held weakly so this thread does not keep the Activity alive; checkActivityActive also
     * requires the referent to be an Activity.
     */
    private WeakReference<Context> mContext;
    /*弹窗消息类型*/
    private final int dialog_show = 0x01;
    private final int dialog_dismiss = 0x02;
    private final int dialog_set_progress = 0x03;
    private final int dialog_set_synthesis = 0x04;
    private final int dialog_set_task_list = 0x05;
    private final int dialog_set_title = 0x06;
    private final int dialog_set_bottom_default_status = 0x07;
    private final int dialog_set_target_progress = 0x08;
    private final int dialog_set_bottom_default_show_status = 0x09;
    /**
     * List passed to showMultiLoading; it starts empty and is replaced by reference, not copied,
     * when a dialog_set_task_list message is handled.
     */
    private List<BusinessLoadingItem> loadingTaskConfig = new ArrayList<>();
    /**
     * Holds one progress pair, sent as Message.obj by sendProgress and read back by the
     * dialog_set_progress case.
     */
    private static class TmpProgress{
        /*当前的进度*/
        int curProgress;
        /*总的进度*/
        int totalProgress;
    }
    /**
     * Only stores the context; the dialog, looper and handler are created once start() runs run().
     */
    public DialogHandlerThread(Context context) {
        mContext = new WeakReference<>(context);
    }
    @Override
    public void run() {
        try {
            // Must come before the dialog and handler are created so both bind to this thread's
            // looper.
            Looper.prepare();
            mBusinessLoading = new BusinessLoadingDialog(mContext.get());
            mLooper = Looper.myLooper();
            dialogHandler = new Handler(mLooper) {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        // destroyDialog sets mContext to null, so messages still reaching the
                        // handler after that are ignored.
                        if(mContext == null){
                            return;
                        }
                        switch (msg.what) {
                            /*弹窗设置*/
                            case dialog_show:
                                try {
                                    if (mBusinessLoading != null) {
                                        // Returning leaves handleMessage entirely; since nothing
                                        // follows the switch, this has the same effect as break.
                                        if (!checkActivityActive()) {
                                            return;
                                        }
                                        if (!mBusinessLoading.isShowing()) {
                                            mBusinessLoading.showMultiLoading(loadingTaskConfig);
                                        }
                                    }
                                }catch (Exception e){
                                    YOneLogger.e(TAG + e);
                                }
                                break;
                            case dialog_dismiss:
                                try {
                                    if (!checkActivityActive()) {
                                        return;
                                    }
                                    if (mBusinessLoading != null) {
                                        if (mBusinessLoading.isShowing()) {
                                            YOneLogger.e(TAG + " dismissLoadingDialog3");
                                            mBusinessLoading.dismiss();
                                        }
                                    }
                                }catch (Exception e){
                                    YOneLogger.e(TAG + e);
                                }
                                break;
                            case dialog_set_progress:
                                try {
                                    if (!checkActivityActive()) {
                                        return;
                                    }
                                    if (mBusinessLoading != null) {
                                        // Progress that arrives while the dialog is hidden is
                                        // discarded, not kept for a later show.
                                        if (!mBusinessLoading.isShowing()) {
                                            return;
                                        }
                                        TmpProgress tmpProgress = (TmpProgress) msg.obj;
                                        mBusinessLoading.updateTotalProgress(tmpProgress.curProgress,
                                                tmpProgress.totalProgress);
                                    }
                                }catch (Exception e){
                                    YOneLogger.e(TAG + e);
                                }
                                break;
                            case dialog_set_synthesis:
                                // A null tip is dropped before the Activity check, so it never
                                // clears the current text.
                                if (msg.obj == null) {
                                    return;
                                }
                                try {
                                    if (!checkActivityActive()) {
                                        return;
                                    }
                                    if (mBusinessLoading != null) {
                                        String tip = (String) msg.obj;
                                        mBusinessLoading.setSynthesisTip(tip);
                                    }
                                }catch (Exception e){
                                    YOneLogger.e(TAG + e);
                                }
                                break;
                            case dialog_set_task_list:
                                try {
                                    if (!checkActivityActive()) {
                                        return;
                                    }
                                    // The unchecked cast relies on setLoadingTaskConfig being the
                                    // only sender of this code. A null list is stored as is. A
                                    // visible dialog is dismissed but not reshown, so a later
                                    // showLoadingDialog is needed to display the new list.
                                    List<BusinessLoadingItem> taskList = (List<BusinessLoadingItem>) msg.obj;
                                    loadingTaskConfig = taskList;
                                    if (mBusinessLoading != null && mBusinessLoading.isShowing()) {
                                        mBusinessLoading.dismiss();
                                    }
                                }catch (Exception e){
                                    YOneLogger.e(TAG + e);
                                }
                                break;
                            case dialog_set_title:
                                if (msg.obj == null) {
                                    return;
                                }
                                try {
                                    if (!checkActivityActive()) {
                                        return;
                                    }
                                    if (mBusinessLoading != null) {
                                        String tip = (String) msg.obj;
                                        mBusinessLoading.setDialogTitle(tip);
                                    }
                                }catch (Exception e){
                                    YOneLogger.e(TAG + e);
                                }
                                break;
                            case dialog_set_bottom_default_status:
                                if (msg.obj == null) {
                                    return;
                                }
                                try {
                                    if (!checkActivityActive()) {
                                        return;
                                    }
                                    if (mBusinessLoading != null) {
                                        Boolean status = (Boolean) msg.obj;
                                        mBusinessLoading.setBottomDefaultTip(status);
                                    }
                                }catch (Exception e){
                                    YOneLogger.e(TAG + e);
                                }
                                break;
                            case dialog_set_target_progress:
                                if (msg.obj == null) {
                                    return;
                                }
                                try {
                                    if (!checkActivityActive()) {
                                        return;
                                    }
                                    if (mBusinessLoading != null) {
                                        HashMap<String, String> targetMap = (HashMap<String, String>) msg.obj;
                                        // Already excluded by the null check on msg.obj above; the
                                        // cast cannot produce null here.
                                        if (targetMap == null){
                                            return;
                                        }
                                        mBusinessLoading.updateTargetItemProgress(targetMap);
                                    }
                                }catch (Exception e){
                                    YOneLogger.e(TAG + e);
                                }
                                break;
                            case dialog_set_bottom_default_show_status:
                                if (msg.obj == null) {
                                    return;
                                }
                                try {
                                    if (!checkActivityActive()) {
                                        return;
                                    }
                                    if (mBusinessLoading != null) {
                                        Boolean status = (Boolean) msg.obj;
                                        mBusinessLoading.setSynthesisDefaultTipShow(status);
                                    }
                                }catch (Exception e){
                                    YOneLogger.e(TAG + e);
                                }
                                break;
                            default:
                                break;
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        YOneLogger.e(" 弹窗出现异常: what=" + msg.what + " --> 异常内容:" + e);
                    }
                }
            };
            // Blocks until destroyDialog calls quitSafely; run() then returns and the thread ends.
            Looper.loop();
        }catch (Exception e){
            e.printStackTrace();
            YOneLogger.e(e);
        }
    }
    /** 检测Activity是否仍然存活 */
    private boolean checkActivityActive() {
        if (mContext == null) {
            return false;
        }
        Context context = mContext.get();
        if(!(context instanceof  Activity)){
            return false;
        }
        boolean activeState = false;
        try {
            Activity activity = (Activity) context;
            if(!activity.isFinishing() && !activity.isDestroyed()){
                activeState =  true;
            }
        }catch (Exception e){
        }
        return activeState;
    }
    /**
     * Reads the dialog state directly on the caller's thread rather than through the queue.
     */
    public boolean isShowing(){
        if (!checkActivityActive()) {
            return false;
        }
        if(mBusinessLoading == null){
            return false;
        }
        return mBusinessLoading.isShowing();
    }

    /**
     * Removing a pending show first collapses repeated calls into one. For example, three calls
     * made before the looper runs leave a single dialog_show in the queue.
     */
    public void showLoadingDialog() {
        if (!checkActivityActive()) {
            return;
        }
        if(dialogHandler == null){
            return;
        }
        dialogHandler.removeMessages(dialog_show);
        Message message = Message.obtain(dialogHandler, dialog_show);
        dialogHandler.sendMessage(message);
    }

    public void setLoadingTaskConfig(List<BusinessLoadingItem> loadingTaskConfig) {
        if (!checkActivityActive()) {
            return;
        }
        if(dialogHandler == null){
            return;
        }
        // Only the newest list waits in the queue; an older list that has not been handled yet is
        // discarded.
        dialogHandler.removeMessages(dialog_set_task_list);
        Message message = Message.obtain(dialogHandler, dialog_set_task_list, loadingTaskConfig);
        dialogHandler.sendMessage(message);
    }


    /**
     * The map is queued by reference, so changes the caller makes before the handler runs are seen
     * by updateTargetItemProgress.
     */
    public void updateTargetItemProgress(HashMap<String, String> progressMap) {
        if (!checkActivityActive()) {
            return;
        }
        if(dialogHandler == null){
            return;
        }
        dialogHandler.removeMessages(dialog_set_target_progress);
        Message message = Message.obtain(dialogHandler, dialog_set_target_progress, progressMap);
        dialogHandler.sendMessage(message);
    }

    /**
     * Only earlier pending dismisses are removed, not a pending show. A show followed by a dismiss
     * therefore runs in that order and leaves the dialog hidden.
     */
    public void dismissLoadingDialog() {
        if (!checkActivityActive()) {
            return;
        }
        if(dialogHandler == null){
            return;
        }
        dialogHandler.removeMessages(dialog_dismiss);
        Message message = Message.obtain(dialogHandler, dialog_dismiss);
        dialogHandler.sendMessage(message);
        YOneLogger.e(TAG + " dismissLoadingDialog1");
    }

    /**
     * A null tip is still posted, and the handler then drops it at its null check.
     */
    public void setSynthesisTip(String tip) {
        if (!checkActivityActive()) {
            return;
        }
        if(dialogHandler == null){
            return;
        }
        dialogHandler.removeMessages(dialog_set_synthesis);
        Message message = Message.obtain(dialogHandler, dialog_set_synthesis, tip);
        dialogHandler.sendMessage(message);
    }

    public void setDialogTitle(String tip) {
        if (!checkActivityActive()) {
            return;
        }
        if(dialogHandler == null){
            return;
        }
        dialogHandler.removeMessages(dialog_set_title);
        Message message = Message.obtain(dialogHandler, dialog_set_title, tip);
        dialogHandler.sendMessage(message);
    }


    /**
     * Feeds setBottomDefaultTip on the dialog; a null Boolean is posted and then ignored by the
     * handler.
     */
    public void seBottomDefaultStatus(Boolean visibility) {
        if (!checkActivityActive()) {
            return;
        }
        if(dialogHandler == null){
            return;
        }
        dialogHandler.removeMessages(dialog_set_bottom_default_status);
        Message message = Message.obtain(dialogHandler, dialog_set_bottom_default_status, visibility);
        dialogHandler.sendMessage(message);
    }


    /**
     * Feeds setSynthesisDefaultTipShow rather than setBottomDefaultTip; null is ignored in the
     * same way.
     */
    public void seBottomDefaultShowStatus(Boolean visibility) {
        if (!checkActivityActive()) {
            return;
        }
        if(dialogHandler == null){
            return;
        }
        dialogHandler.removeMessages(dialog_set_bottom_default_show_status);
        Message message = Message.obtain(dialogHandler, dialog_set_bottom_default_show_status, visibility);
        dialogHandler.sendMessage(message);
    }

    public void sendProgress(int curProgress, int totalProgress) {
        if (!checkActivityActive()) {
            return;
        }
        if(dialogHandler == null){
            return;
        }
        // Checked on the caller's thread before the show message may have been handled. Progress
        // sent right after showLoadingDialog can therefore be dropped here while the dialog is not
        // yet visible.
        if (mBusinessLoading == null || !mBusinessLoading.isShowing()) {
            return;
        }
        // Each call sends its own TmpProgress. Because older pending messages are removed
        // first, the handler shows the last pair sent. For example, calls with (3,10)
        // then (5,10) made before handling both end up shown as 5 of 10.
        TmpProgress tmpProgress = new TmpProgress();
        tmpProgress.curProgress = curProgress;
        tmpProgress.totalProgress = totalProgress;
        dialogHandler.removeMessages(dialog_set_progress);
        Message message = Message.obtain(dialogHandler, dialog_set_progress, tmpProgress);
        dialogHandler.sendMessage(message);
    }

    /**
     * Tears down in order: clear the queue, post a dismiss, dismiss directly, drop the dialog,
     * stop the looper, and release the context. Afterward every public method returns at
     * checkActivityActive.
     */
    public void destroyDialog(){
        try {
            if(dialogHandler != null){
                // A null token removes every pending message of any kind, including a queued show.
                dialogHandler.removeCallbacksAndMessages(null);
            }
            // Posts a dismiss only if the Activity is still active. By the time that message runs,
            // mBusinessLoading is already null, so the direct dismiss below does the actual
            // closing.
            dismissLoadingDialog();
            if(mBusinessLoading != null){
                mBusinessLoading.dismiss();
            }
            mBusinessLoading = null;
            if(mLooper != null){
                // quitSafely lets loop() return once messages already due have been handled, which
                // ends run().
                mLooper.quitSafely();
            }
            if(this.mContext != null){
                this.mContext.clear();
            }
            // With mContext null, the handler ignores any message still arriving, and
            // checkActivityActive returns false for every later call.
            this.mContext = null;
        }catch (Exception e){
            YOneLogger.e(e);
        }

    }
}
