/*
 * Runs a list of processors one after another, each reporting start, progress, success or failure
 * through one shared callback. addProcessor gives each processor a fixed index equal to its
 * position, and process starts index 0 only while the group is waiting. When a success arrives,
 * the callback starts the next index. After the last one succeeds, the group returns to waiting
 * and reports onSuccess, while a failure stops the chain and reports onFailed. status and
 * resultIndex are the state shared by process, the callback and the getters.
 */
package com.zentazo.edit_business.base;

import android.os.Bundle;

import com.veltatix.base.utils.YOneLogger;

import java.util.ArrayList;
import java.util.List;

public class YoneProcessorGroup {
    public static String PROCESSOR_RESULT_CODE = "PROCESSOR_RESULT_CODE";
    public static String PROCESSOR_RESULT_ERROR_MSG = "PROCESSOR_RESULT_ERROR_MSG";
    public static String PROCESSOR_RESULT_INDEX = "PROCESSOR_RESULT_INDEX";
    public static String PROCESSOR_RESULT_MSG = "PROCESSOR_RESULT_MSG";
    /**
     * Index from the latest processor result. It is -1 until a result arrives, so getProcessor
     * returns null before then.
     */
    private int resultIndex = -1;
    private final List<AbstractProcessor> processors = new ArrayList<>();

    public static int result_success = -100;
    public static int result_error = -101;
    public static int result_execute = -102;
    public static int result_start = -103;
    private ILoaderCallback callback;

    public List<AbstractProcessor> getProcessors() {
        return processors;
    }

    public AbstractProcessor getProcessor() {
        if (resultIndex < processors.size() && resultIndex >= 0) {
            return processors.get(resultIndex);
        }
        return null;
    }


    public void setLoaderProssorCallback(ILoaderCallback callback) {
        this.callback = callback;
    }

    /**
     * Of these values, only status_waiting lets process start a run.
     */
    public static int status_waiting = -2;
    public static int status_busy = -1;
    public static int status_failed = -4;
    public static int status_start = -3;
    private int status = status_waiting;


    private final AbstractProcessor.IProcessorCallback loaderProssorCallback = new AbstractProcessor.IProcessorCallback() {
        @Override
        public void onProcessorResult(Bundle result) {
            YOneLogger.e("YoneProcessorGroup", "------result:"+result.toString());
            // With no loader callback set, results are dropped and neither status nor resultIndex
            // changes.
            if (callback != null) {
                int resultCode = result.getInt(PROCESSOR_RESULT_CODE);
                resultIndex = result.getInt(PROCESSOR_RESULT_INDEX);
                // An index past the end returns the group to waiting without calling any callback.
                if (resultIndex >= processors.size()) {
                    changeStatus(status_waiting);
                    YOneLogger.e("YoneProcessorGroup", "------resultIndex error:"+resultIndex);
                    YOneLogger.e("YoneProcessorGroup", this+ "------resultIndex error status_waiting:");
                    return;
                }
                if (resultCode == result_start) {
                    changeStatus(status_start);
                    if (processors.get(resultIndex).getExecuteCallback() != null) {
                        processors.get(resultIndex).getExecuteCallback().onProcessorResult(result);
                    }
                    callback.onStart();
                } else if (resultCode == result_success) {
                    // Example with three processors: a success at index 1 starts index 2, and a
                    // success at index 2 finds that 3 is not below 3, so the run finishes.
                    // Successes from processors before the last are not forwarded to their execute
                    // callback. Only the last processor's success is.
                    if (resultIndex + 1 < processors.size()) {
                        changeStatus(status_busy);
                        doOnNext(processors.get(resultIndex + 1));
                    } else {
                        changeStatus(status_waiting);
                        AbstractProcessor processor = processors.get(resultIndex);
                        if (processor.getExecuteCallback() != null) {
                            processor.getExecuteCallback().onProcessorResult(result);
                        }

                        callback.onSuccess(processor.processorName());
                    }
                } else if (resultCode == result_execute) {
                    if (processors.get(resultIndex).getExecuteCallback() != null) {
                        processors.get(resultIndex).getExecuteCallback().onProcessorResult(result);
                    }
                    changeStatus(status_busy);
                } else {
                    // result_error and any unknown code end the run here.
                    changeStatus(status_waiting);
                    if (processors.get(resultIndex).getExecuteCallback() != null) {
                        processors.get(resultIndex).getExecuteCallback().onProcessorResult(result);
                    }
                    callback.onFailed(processors.get(resultIndex),
                            result.getString(PROCESSOR_RESULT_ERROR_MSG));
                }
            }
        }

        private void doOnNext(AbstractProcessor abstractProcessor) {
            if (abstractProcessor != null) {
                callback.onNext(abstractProcessor);
                abstractProcessor.innerProcess();
            }
        }
    };

    public interface ILoaderCallback {
        void onSuccess(String processorName);

        void onFailed(AbstractProcessor processor, String tips);

        void onNext(AbstractProcessor processor);

        default void onStart() {
        }
    }

    public void addProcessor(AbstractProcessor processor) {
        // A processor already in the list is ignored, so it keeps the index and callback it was
        // first given.
        if (!processors.contains(processor)) {
            processor.setProcessorCallback(loaderProssorCallback);
            processor.setProcessIndex(processors.size());
            processors.add(processor);
        }
    }

    /**
     * resultIndex is left unchanged, but with the list empty getProcessor returns null.
     */
    public void resetGroup() {
        status = status_waiting;
        processors.clear();
    }


    /**
     * Returns true only when a run starts. An empty list keeps the group waiting. A call made
     * while the group is not waiting sets status_failed, and later calls keep failing until
     * resetGroup or a final result sets waiting again.
     */
    public boolean process() {
        boolean isConsume = false;
        if (status == status_waiting) {
            if (!processors.isEmpty()) {
                isConsume = true;
                changeStatus(status_busy);
                processors.get(0).innerProcess();
            } else {
                changeStatus(status_waiting);
                YOneLogger.e("--add process failed,list is null----");
            }
        } else {
            changeStatus(status_failed);
            YOneLogger.e("--add process failed,state is busy----："+processors.size());
        }
        return isConsume;
    }

    public int getStatus() {
        return status;
    }

    private void changeStatus(int status) {
        YOneLogger.e("YoneProcessorGroup",this+"--,change status---："+status);
        this.status = status;
    }
}
