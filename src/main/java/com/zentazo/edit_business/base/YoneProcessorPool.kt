/*
 * Keeps a registry of processor classes keyed by simple name, and runs a batch of processor
 * instances as one group behind a loading dialog that shows combined progress. doRunProcessor
 * clears the shared group, gives every processor the one progress handle, sizes that handle to the
 * batch, then starts the group. The group reports back through loaderCallback, which passes the
 * current scene logic name, a success flag, the group and a message to sceneStatusCallback. The
 * name is read when the callback fires, so setSceneLogicName has to be called before the run
 * finishes.
 */
package com.zentazo.edit_business.base

import com.veltatix.base.utils.YOneLogger
import com.zentazo.lib_base.view.DialogPoolHelper
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.runBlocking

/**
 * sceneStatusCallback receives the scene logic name, whether the run succeeded, the group that
 * ran, and a message that is empty on success.
 */
class YoneProcessorPool constructor(private val sceneStatusCallback:((String,Boolean,YoneProcessorGroup,String)->Unit)){
    /**
     * Keyed by Class.simpleName, so two classes with the same simple name share one slot, and the
     * first one added stays.
     */
    private val processors = HashMap<String, Class<out AbstractProcessor>>()
    private val processorGroup = YoneProcessorGroup()
    private var progressHandle:YoneProgressHandle = object :YoneProgressHandle(){}
    private var nodeSceneLogicName = ""


    fun getProcessor(processorTagName:String):Class<out AbstractProcessor>?{
        return processors[processorTagName]
    }

    /**
     * Clearing first means each run holds only the given processors. The total is set after all of
     * them are added, so three processors give totalProgress 300.
     */
    fun doRunProcessor(doProcessors:ArrayList<AbstractProcessor>,showloading:Boolean = true){
        processorGroup.processors.clear()
        if(showloading)loaderCallback.onStart()
        doProcessors.forEach {
            it.setProgressHandle(progressHandle)
            processorGroup.addProcessor(it)
        }
        progressHandle.active(processorGroup.processors.size)
        processorGroup.process()
    }

    fun addProcessor(target:Class<out AbstractProcessor>){
        if(!processors.containsKey(target.simpleName)){
            processors[target.simpleName] = target
        }
    }

    fun clear(){
        processors.clear()
        processorGroup.resetGroup()
    }

    fun setSceneLogicName(nodeSceneLogicName:String){
        this.nodeSceneLogicName = nodeSceneLogicName
    }

    private val loaderCallback = object :YoneProcessorGroup.ILoaderCallback{

        override fun onStart() {
            super.onStart()
            DialogPoolHelper.showLoadingDialog()
        }

        override fun onSuccess(processName:String) {
            YOneLogger.e("--------success:$processName")
            runBlocking {
                coroutineContext.cancelChildren()
            }
            sceneStatusCallback.invoke(nodeSceneLogicName,true,processorGroup,"")
        }

        override fun onFailed(abstractProcessor: AbstractProcessor, string: String) {
            DialogPoolHelper.dismissLoadingDialog()
            runBlocking {
                coroutineContext.cancelChildren()
            }
            sceneStatusCallback.invoke(nodeSceneLogicName,false,processorGroup,string)
        }

        override fun onNext(abstractProcessor: AbstractProcessor) {
        }
    }

    /**
     * This runs after loaderCallback is assigned because property initializers and init blocks
     * execute in declaration order.
     */
    init {
        this.processorGroup.setLoaderProssorCallback(loaderCallback)
    }

    abstract inner class YoneProgressHandle(){
        private var finishedProgress = 0
        private var finishedProcessors = HashMap<Int,Int>()
        private var currentProgress = 0
        var totalProgress = 100
        fun active(size: Int) {
            finishedProcessors = HashMap()
            finishedProgress = 0
            totalProgress = size * 100
        }
        // finishedProgress holds 100 for every processor that has already reported completion
        @Synchronized
        fun sendProgress(hashCode: Int, progress: Int) {
            currentProgress = progress
            if ((finishedProgress + progress) <= totalProgress) {
                // Example with three processors (total 300): one is finished (finishedProgress
                // 100) and the next reports 50, giving (100+50)/300*100 = 50 percent.
                var result = ((finishedProgress + progress).toFloat()) / totalProgress * 100.toFloat()
                if (result > 100.toFloat()) {
                    result = result / 100.toFloat()
                }
                if (finishedProcessors.size > 0 && result > finishedProcessors.size * 100) {
                    result = (finishedProcessors.size * 100).toFloat()
                }
                DialogPoolHelper.sendProgress(result.toInt(), 100)
                // Completions are tracked only for runs of more than one processor. The hashCode
                // key makes a repeated 100 from the same processor count once, and
                // finishedProgress is rebuilt as 100 for each finished entry.
                if(totalProgress>100&&progress==100) {
                    if (!finishedProcessors.containsKey(hashCode)) {
                        finishedProcessors[hashCode] = 100
                        finishedProgress = 0
                        repeat(finishedProcessors.size){
                            finishedProgress+=100
                        }
                    }
                }
            } else {
                // When finishedProgress plus progress passes the total, the dialog is shown as
                // full.
                DialogPoolHelper.sendProgress(100, 100)
            }
        }
    }
}
