/*
 * Base for one processing step: subclasses implement process, which innerProcess calls after
 * resetting the step counter and sizing the progress from calculateProgressTotal. While running,
 * the step reports start, message, success or failure to the callback set by setProcessorCallback,
 * each as a Bundle holding the class name, a result code and the index given by setProcessIndex.
 * Progress percentages go to an optional progress handle, keyed by this object's hashCode. Success
 * and failure also call the empty onProgressFinish hook, which subclasses may override.
 */
package com.zentazo.edit_business.base;

import android.os.Bundle;

import com.veltatix.base.utils.YOneLogger;
import com.zentazo.lib_base.view.CommonLoadingDialog;

/**
 * Yone processor
 * notifies start, message, success and failure status to its callback
 */
public abstract class AbstractProcessor {
    /**
     * Optional; every progress method checks it for null and then sends nothing.
     */
    private YoneProcessorPool.YoneProgressHandle progressHandle;
    private IProcessorCallback mCallback;
    /**
     * Reused across reports; onProcessMessage swaps in the caller's Bundle, after which later
     * reports clear and refill that one.
     */
    private Bundle resultBundle = new Bundle();

    public interface IProcessorCallback {
        void onProcessorResult(Bundle bundle);
    }

    @Deprecated
    public interface IProcessorProgreeCallback {
        void onLoadDialog(CommonLoadingDialog.IAttachProgress action);
    }

    /**
     * Null for processors made with the no-argument constructor.
     */
    protected IProcessorProgreeCallback mProgressCallback;

    public AbstractProcessor(IProcessorProgreeCallback progressCallback) {
        mProgressCallback = progressCallback;
    }

    public AbstractProcessor() {
    }

    void setProcessorCallback(IProcessorCallback call) {
        mCallback = call;
    }

    /**
     * Kept apart from mCallback and never invoked here; it is only handed out through
     * getExecuteCallback.
     */
    private IProcessorCallback executeCallback;

    IProcessorCallback getExecuteCallback() {
        return executeCallback;
    }

    public void setExecuteStatusCallBack(IProcessorCallback callback) {
        executeCallback = callback;
    }

    /**
     * Position of this processor as set by its group; copied into every report under
     * PROCESSOR_RESULT_INDEX.
     */
    private int processIndex;

    public final String innerProcess() {
        //预先计算任务进度总量
        totalProgress = calculateProgressTotal();
        stepCount = 0;
        // curProgressSpace is the ratio between the total and 100 taken in whichever direction is
        // at least one: a total of 250 gives 2.5, and a total of 40 gives 100 / 40 = 2.5. A total
        // of 0 leaves the previous value.
        if (totalProgress == 0) {// no progress to distribute
        } else if (totalProgress >= 100) {
            curProgressSpace = totalProgress / 100.0f;
        } else {
            curProgressSpace = 100.f / totalProgress;
        }
        return process();
    }

    /**
     * process name
     */
    public String processorName() {
        return getClass().getSimpleName();
    }

    public void log(String msg) {
        YOneLogger.e("Yoneprocess", "======abs processor:" + msg);
    }

    /*feed processor result on callback
     */
    public void onProcessStart() {
        if (mCallback != null) {
            resultBundle.clear();
            resultBundle.putString("PROCESSOR_NAME", this.getClass().getName());
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE, YoneProcessorGroup.result_start);
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_INDEX, processIndex);
            mCallback.onProcessorResult(resultBundle);
        }
    }

    public void onProcessSuccess() {
        if (mCallback != null) {
            resultBundle.clear();
            resultBundle.putString("PROCESSOR_NAME", this.getClass().getName());
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE, YoneProcessorGroup.result_success);
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_INDEX, processIndex);
            mCallback.onProcessorResult(resultBundle);
            // Runs only when a callback exists, so onProgressFinish is skipped if none was set.
            onProgressFinish();
        } else {
            YOneLogger.e("--------call back is null--------");
        }
    }

    public void onProcessMessage(Bundle msg) {
        if (mCallback != null) {
            // The caller's extras are kept and the standard keys are added to them, while the
            // other reports start from an empty Bundle.
            resultBundle = msg;
            resultBundle.putString("PROCESSOR_NAME", this.getClass().getName());
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE, YoneProcessorGroup.result_execute);
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_INDEX, processIndex);
            mCallback.onProcessorResult(resultBundle);
        }
    }

    public void onProcessFailed(String msg) {
        if (mCallback != null) {
            resultBundle.clear();
            resultBundle.putString("PROCESSOR_NAME", this.getClass().getName());
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_CODE, YoneProcessorGroup.result_error);
            resultBundle.putInt(YoneProcessorGroup.PROCESSOR_RESULT_INDEX, processIndex);
            resultBundle.putString(YoneProcessorGroup.PROCESSOR_RESULT_ERROR_MSG, msg);
            mCallback.onProcessorResult(resultBundle);
            onProgressFinish();
        }
    }

    void setProcessIndex(int index) {
        processIndex = index;
    }

    public abstract String process();

    /**
     * 设置进度条的类型与输入值
     */
    private float curProgressSpace;
    private int totalProgress;
    private int cProgress;
    private int stepCount;

    public void setProgressHandle(YoneProcessorPool.YoneProgressHandle handle) {
        progressHandle = handle;
    }

    private void refreshProgressSpace() {
        if (totalProgress >= 100) {
            curProgressSpace = totalProgress / 100.0f;
        } else {
            curProgressSpace = 100.f / totalProgress;
        }
    }

    public void onEndProgress() {
        if (getProgressHandle() != null) {
            cProgress = 100;
            // Forces 100 no matter how many steps were counted.
            getProgressHandle().sendProgress(hashCode(), cProgress);
        }
    }

    protected void updateCalculateTotal(int total) {
        // Adds to the running total, so a subclass can grow it during process; onProgress uses the
        // new total from the next step on.
        totalProgress += total;
    }

    /**
     * progress dialog
     */
    protected void onProgress() {
        if (getProgressHandle() != null) {
            // Each call is one step of totalProgress; the percent of steps done is sent.
            stepCount++;
            // Example: with totalProgress 40, the tenth call sends 10 * 100 / 40 = 25; any call
            // past step 40 is capped at 100, and a total of 0 always sends 0.
            int showPro = totalProgress > 0 ? Math.min(100, stepCount * 100 / totalProgress) : 0;
            cProgress = showPro;
            getProgressHandle().sendProgress(hashCode(), showPro);
        }
    }

    protected void onProgressFinish() {

    }

    //执行前重置进度值
    protected void resetProgress() {
        // innerProcess already zeroes stepCount; this also clears cProgress, for a subclass that
        // runs its steps again.
        cProgress = 0;
        stepCount = 0;
    }

    /**
     * lock loading progress
     */
    protected void onShowProgress(int progress) {
        if (getProgressHandle() != null) {
            // Sends the given value unchanged, without touching stepCount or cProgress.
            getProgressHandle().sendProgress(hashCode(), progress);
        }
    }

    public YoneProcessorPool.YoneProgressHandle getProgressHandle() {
        return progressHandle;
    }

    protected int calculateProgressTotal() {
        // A default total of 0 keeps onProgress at 0 until a subclass returns a step count or adds
        // one through updateCalculateTotal.
        return 0;
    }
}
