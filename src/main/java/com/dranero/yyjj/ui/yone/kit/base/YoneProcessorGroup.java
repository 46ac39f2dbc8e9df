/*
 * Runs a list of processors one after another and reports the chain to one listener. addProcessor
 * gives each processor its list position and the group's shared result callback. process starts
 * the first processor, and each processor reports back through a Bundle holding a result code and
 * its index. The callback then starts the next processor or ends the chain, and sets a status that
 * process checks so a running chain is not restarted.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import android.os.Bundle;

import com.veltatix.base.utils.YOneLogger;

import java.util.ArrayList;
import java.util.List;

public class YoneProcessorGroup {
   public  static String PROCESSOR_RESULT_CODE = "PROCESSOR_RESULT_CODE";
   public  static String PROCESSOR_RESULT_MSG = "PROCESSOR_RESULT_MSG";
   public static String PROCESSOR_RESULT_INDEX = "PROCESSOR_RESULT_INDEX";
   public static String PROCESSOR_RESULT_ERROR_MSG = "PROCESSOR_RESULT_ERROR_MSG";
    /**
     * These are the codes read from PROCESSOR_RESULT_CODE; an unmatched code, including a missing
     * one that Bundle reads as 0, is treated as a failure.
     */
    public  static int result_success = -100;
    public static int result_error = -101;
    public static int result_execute = -102;
    public static int result_start = -103;
    public static int status_busy= -1;
    public static int status_waiting = -2;
    public static int status_start = -3;
    private final List<AbstractProcessor> processors = new ArrayList<>();
    private ILoaderCallback callback;
    public List<AbstractProcessor> getProcessors(){
        return processors;
    }
    public void setLoaderProssorCallback(ILoaderCallback callback){
        this.callback = callback;
    }
    public void addProcessor(AbstractProcessor processor){
        // Duplicates are ignored, and indices follow insertion order, so three processors get 0, 1
        // and 2.
        if(!processors.contains(processor)){
            processor.setProcessorCallback(loaderProssorCallback);
            processor.setProcessIndex(processors.size());
            processors.add(processor);
        }
    }
    /**
     * Nothing happens unless the status is waiting, and an empty list leaves the status waiting.
     */
    public void process(){
        if( status == status_waiting){
            if(!processors.isEmpty()){
                status = status_busy;
                AbstractProcessor firstProcessor = processors.get(0) ;
                firstProcessor.process();
            }else{
                status = status_waiting;
            }
        }
    }
    private final AbstractProcessor.IProcessorCallback loaderProssorCallback = new AbstractProcessor.IProcessorCallback() {
        @Override
        public void onProcessorResult(Bundle bundle) {
            YOneLogger.e("yone_processor", "------result:" + bundle.toString());
            // Without a listener, results are only logged: no next processor starts and the status
            // stays as it was.
            if(callback != null) {
                int code = bundle.getInt(PROCESSOR_RESULT_CODE);
                int resultIndex = bundle.getInt(PROCESSOR_RESULT_INDEX);
                // An out-of-range index is dropped, and a missing index reads as 0.
                if(resultIndex >= processors.size()){
                    YOneLogger.e("yone_processor", "------resultIndex error:" + resultIndex );
                    return;
                }
                if (code == result_start) {
                    status = status_start;
                    processors.get(resultIndex).getExecuteCallback().onProcessorResult(bundle);
                    callback.onStart();
                } else if (code == result_success) {
                    int nextIndex = resultIndex + 1;
                    if (nextIndex < processors.size()) {
                        status = status_busy;
                        AbstractProcessor next = processors.get(nextIndex);
                        doOnNext(next);
                    } else {
                        status = status_waiting;
                        AbstractProcessor processor = processors.get(resultIndex);
                        processor.getExecuteCallback().onProcessorResult(bundle);
                        callback.onSuccess(processor.processorName());
                    }
                }else if(code == result_execute){
                    processors.get(resultIndex).getExecuteCallback().onProcessorResult(bundle);
                    status = status_busy;
                }else {
                    status = status_waiting;
                    processors.get(resultIndex).getExecuteCallback().onProcessorResult(bundle);
                    callback.onFailed(processors.get(resultIndex), bundle.getString(PROCESSOR_RESULT_ERROR_MSG));
                }
            }
        }

        // onNext is called before the next processor starts, so it comes before that processor's
        // own results.
        private void doOnNext(AbstractProcessor next) {
            if(next != null){
                callback.onNext(next);
                next.process();
            }
        }
    };
    private int status = status_waiting;

    public interface ILoaderCallback{
        default void onStart(){};
        void onNext(AbstractProcessor next);
        void onSuccess(String processorName);
        void onFailed(AbstractProcessor processor, String errorMsg);
    }
}
