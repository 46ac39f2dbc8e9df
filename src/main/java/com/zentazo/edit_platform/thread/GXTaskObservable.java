/*
 * Holds pending tasks in a thread-safe priority queue ordered by each task's compareTo, so addTask
 * may be called from any thread and getNextTask returns the highest priority.
 */
package com.zentazo.edit_platform.thread;

import android.database.Observable;

import java.util.concurrent.PriorityBlockingQueue;

public class GXTaskObservable extends Observable<BaseGXTask> {
    private final PriorityBlockingQueue<BaseGXTask> taskQueue = new PriorityBlockingQueue<>();

    public void addTask(BaseGXTask task) {
        taskQueue.offer(task);
    }

    public BaseGXTask getNextTask() {
        //队列为空时返回null，不会阻塞
       return taskQueue.poll();
    }
}
