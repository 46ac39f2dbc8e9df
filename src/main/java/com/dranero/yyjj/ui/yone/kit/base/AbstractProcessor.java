/*
 * Base for one step in a processor group: a subclass does its work in process() and reports
 * through onProcessStart, onProcessMessage, onProcessSuccess and onProcessFailed. The group sets
 * the result callback and the step's index through package-private setters; each report carries
 * the class's fully qualified name, a result code and that index, and is dropped when no callback
 * is set. A separate execute callback and an optional progress callback for loading dialogs are
 * held for subclasses and the group.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import android.os.Bundle;

import com.veltatix.base.utils.YOneLogger;
import com.veltatix.myvideo.view.CommonLoadingDialog;

public abstract class AbstractProcessor {

    public interface IProcessorCallback {
        void onProcessorResult(Bundle result);
    }

    public interface IProcessorProgreeCallback {
        void onLoadDialog(CommonLoadingDialog.IAttachProgress progress);
    }

    /**
     * result set only set in group
     */
    private IProcessorCallback mCallback;

    protected IProcessorProgreeCallback mProgressCallback;

    /**
     * Package-private, so only code in this package can wire up the result channel.
     */
    void setProcessorCallback(IProcessorCallback callback) {
        mCallback = callback;
    }

    IProcessorCallback getExecuteCallback(){
        return executeCallback;
    }


    /**
     * child processor need set the condition
     */
    private IProcessorCallback executeCallback;

    public void setExecuteStatusCallBack(IProcessorCallback executeCallback) {
        this.executeCallback = executeCallback;
    }


    /**
     * index of this processor in the group
     * set group inner
     */
    private int processIndex;

    void setProcessIndex(int index) {
        processIndex = index;
    }


    /**
     * child processor do this
     */
    public abstract String process();

    /**
     * Simple class name, used in logs; the reports carry getName(), the fully qualified name,
     * instead.
     */
    public String processorName() {
        return this.getClass().getSimpleName();
    }


    public void log(String msg) {
        YOneLogger.e("Yoneprocess", "======abs processor:" + msg);
    }

    /**
     * Reused across reports; start, success and failure clear it first, so a receiver that holds
     * it sees it overwritten.
     */
    private Bundle resultBundle = new Bundle();

    public AbstractProcessor(IProcessorProgreeCallback progressCallback) {
        mProgressCallback = progressCallback;
    }

    /**
     * Leaves mProgressCallback null.
     */
    public AbstractProcessor() {

    }

    //packaging result method
    public void onProcessStart() {

        if(mCallback!=null){
            resultBundle.clear();
            resultBundle.putString("PROCESSOR_NAME", this.getClass().getName());
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE, YoneProcessorGroup.result_start);
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_INDEX, processIndex);
            mCallback.onProcessorResult(resultBundle);
        }

    }

    public void onProcessSuccess() {

        if(mCallback!=null){
            resultBundle.clear();
            resultBundle.putString("PROCESSOR_NAME", this.getClass().getName());
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE, YoneProcessorGroup.result_success);
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_INDEX, processIndex);
            mCallback.onProcessorResult(resultBundle);
        }

    }

    /**
     * Adopts the caller's Bundle instead of clearing the shared one, so its extras reach the
     * callback with the execute code added; later start, success or failure reports clear that
     * same Bundle.
     */
    public void onProcessMessage(Bundle bundle) {

        if(mCallback!=null){

            resultBundle = bundle;
            resultBundle.putString("PROCESSOR_NAME",this.getClass().getName());
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE,YoneProcessorGroup.result_execute);
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_INDEX,processIndex);
            mCallback.onProcessorResult(resultBundle);

        }

    }

    /**
     * The error message is added under the group's error-message key after the common fields.
     */
    public void onProcessFailed(String err) {

        if(mCallback!=null){
            resultBundle.clear();
            resultBundle.putString("PROCESSOR_NAME", this.getClass().getName());
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE, YoneProcessorGroup.result_error);
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_INDEX, processIndex);
            resultBundle.putString(YoneProcessorGroup.PROCESSOR_RESULT_ERROR_MSG, err);
            mCallback.onProcessorResult(resultBundle);
        }

    }


}
