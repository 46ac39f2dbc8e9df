/*
 * Drains the shared task queue one task at a time, running main-thread tasks on the UI thread and
 * runnable tasks on a cached thread pool.
 */
package com.zentazo.edit_platform.thread;

import com.veltatix.base.utils.ThreadUtils;

public class GXTaskExecutor {

    private final GXTaskObservable taskObservable;

    public GXTaskExecutor(GXTaskObservable observable){
        this.taskObservable = observable;
    }

    /**
     * Each task fetches the next one only after it has executed, so tasks never overlap. A null
     * poll, or any other subclass, matches neither branch and ends the chain.
     */
    public void executeTasks() {
        BaseGXTask task = taskObservable.getNextTask();
        if(task instanceof BaseGXTask.GXMainThreadTask) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                    executeTasks();
                }
            });
        }
        if(task instanceof BaseGXTask.GXRunnableTask) {
            ThreadUtils.getCachedPool().execute(new Runnable() {
                @Override
                public void run() {
                    task.execute();
                    executeTasks();
                }
            });
        }
    }
}
