/*
 * Splits a list into growing chunks and hands them one by one to a callback on the main thread,
 * with 250 ms between chunks, then signals completion once the chunks run out. The constructor
 * builds the chunk map and posts chunk 0. Each handled chunk posts the next index, and a missing
 * index posts a finish message. Messages reach the handler only through a weak reference, so once
 * it has been collected, sends are skipped.
 */
package com.zentazo.lib_base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class YoneTaskHandler<T extends List> {
    final static  int HANDLE_NOTIFY_TASK=1;
    final static  int HANDLE_FINISH=3;
    public interface  IHandleTaskCallBack<T>{
        void onDoTask(T step);
        void onFinish();
    }
    /**
     * Maps each chunk index to a subList view that shares the caller's list rather than holding a
     * separate copy.
     */
    Map<Integer,T> taskMapper=new HashMap<>();
    public YoneTaskHandler(Context context,T mList,IHandleTaskCallBack<T>taskCallBack){
        this.taskCallBack=taskCallBack;
        int startIdx=0;//分段初始位置
        int  taskId=0;
        int endIdx=120;
        // Chunks are 120, 120, 240, 480 and so on, with the last one clamped to the list end. Size
        // 500 gives [0,120), [120,240), [240,480) and [480,500); a list under 120 items skips the
        // loop.
        for(;endIdx<=mList.size();) {
            //如果item长度处于两段间  那么直接处理全部
            taskMapper.put(taskId,(T) mList.subList(startIdx, mList.size()<120?mList.size():endIdx));
            if(endIdx==mList.size()){
                break;
            }
             taskId++;
            //段位不断翻倍增长 当前段位的终点作为下一段起点
            startIdx=endIdx;
            endIdx*=2;
            if(endIdx>mList.size()){//段位不要超出集合范围  否则抛异常
                endIdx=mList.size();
            }
        }
        // Covers lists shorter than 120, including empty ones, which become a single chunk 0
        // holding the whole list.
        if(taskMapper.size()==0){
            taskMapper.put(taskId,mList);
        }
        InnerTaskHandler mHandler=new InnerTaskHandler(context.getMainLooper());
        callbacks=new YoneCallbacks(mHandler);
        runTask(0);
    }
    public  void runTask(int taskIdx){
        callbacks.yoneDoTask(taskIdx);
    }
   static class YoneCallbacks{
        private final WeakReference<Handler> mWeakHandler;

        public YoneCallbacks(Handler mHandler ){
            mWeakHandler=new WeakReference<>(mHandler);
        }
        public void yoneDoTask(int taskIdx){
            Handler mAssistHandler = mWeakHandler.get();
            if(mAssistHandler==null){
                return;
            }
            mAssistHandler.sendMessageDelayed(mAssistHandler.obtainMessage(HANDLE_NOTIFY_TASK,taskIdx),250);//延迟0.25S

        }

        public void yoneHandleFinish(int taskIdx){
            Handler mAssistHandler = mWeakHandler.get();
            if(mAssistHandler==null){
                return;
            }
            mAssistHandler.obtainMessage(HANDLE_FINISH,taskIdx).sendToTarget();
        }
    }
    private YoneCallbacks callbacks;
    class InnerTaskHandler extends Handler{
        public InnerTaskHandler(Looper mainLooper){
            super(mainLooper);
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLE_NOTIFY_TASK: {
                   // A present chunk is delivered and the next index is queued. When gainNewTask
                   // returns null, it has already queued the finish message.
                   T datas=gainNewTask((Integer) msg.obj);
                   if(datas!=null){
                       taskCallBack.onDoTask(datas);
                       runTask((Integer) msg.obj+1);
                   }
                }break;
                case HANDLE_FINISH:{
                    taskCallBack.onFinish();
                }break;
            }
        }
    }
    private final IHandleTaskCallBack taskCallBack;
    private  T gainNewTask(int taskIdx){
        T task=null;
       if( taskMapper.containsKey(taskIdx)){
           task= taskMapper.get(taskIdx);
      }
        if(task==null){
           callbacks.yoneHandleFinish(taskIdx);
        }
        return task;
    }

    private Random random=new Random();
}
