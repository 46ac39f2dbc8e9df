/*
 * Base for logic helpers that are not flow nodes: each owns a processor group whose failures and
 * steps are logged under logicViewName. Subclasses add processors, run them when at least one is
 * present, or empty the list.
 */
package com.dranero.yyjj.ui.yone.kit.base;

import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_business.base.AbstractProcessor;
import com.zentazo.edit_business.base.YoneProcessorGroup;

public abstract class BaseLogicView {

    /**
     * logs the processor results of this view
     */
    private YoneProcessorGroup.ILoaderCallback loaderCallback = new YoneProcessorGroup.ILoaderCallback() {
        @Override
        public void onFailed(AbstractProcessor processor, String error) {
            YOneLogger.e("node name:" + logicViewName() + "------processor error:" + processor.processorName()+"-------erro msg:"+error);
        }

        @Override
        public void onNext(AbstractProcessor processor) {
            YOneLogger.e("on Next .... node name:" + logicViewName() + "------processor name:" + processor.processorName());
        }

        @Override
        public void onSuccess(String success) {

        }
    };


    private final YoneProcessorGroup mProcessorGroup;

    public BaseLogicView() {
        mProcessorGroup = new YoneProcessorGroup();
        mProcessorGroup.setLoaderProssorCallback(loaderCallback);
    }

    /**
     * Replaces the logging listener on the group too.
     */
    protected void setLoaderCallback(YoneProcessorGroup.ILoaderCallback loaderCallback) {

        this.loaderCallback = loaderCallback;
        mProcessorGroup.setLoaderProssorCallback(loaderCallback);
    }

    /**
     * add processor to group
     *
     * @param childProcessor child processor
     */
    public void addProcessor(AbstractProcessor childProcessor) {

        mProcessorGroup.addProcessor(childProcessor);
    }

    /**
     * trigger the processor group process method
     */
    public void runProcess() {
        // With no processors it only logs and starts nothing.
        if(mProcessorGroup.getProcessors().size()>0){
            //执行流程
            mProcessorGroup.process();
        }else {
            YOneLogger.e("------processorGroup inner processor is null");
        }
    }

    /**
     * Clears the list that getProcessors() returns; the listener stays.
     */
    protected void clearProcess(){
        mProcessorGroup.getProcessors().clear();
    }


    public abstract String logicViewName();
}
