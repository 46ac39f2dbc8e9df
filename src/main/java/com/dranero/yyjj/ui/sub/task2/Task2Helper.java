/*
 * Fetches the first-charge activity data from "/activity/first/charge" and, when no callback is
 * given, picks which invite dialog to show from the response. The response is kept in a lazily
 * created shared instance, and the static isShowTask flag records it. An event with code 16 is
 * posted after each successful load. Without a callback, a failed request or a response that shows
 * no dialog posts TYPE_NEXT_DIALOG3 at once. When a dialog is shown, its dismiss posts that event
 * instead.
 */
package com.dranero.yyjj.ui.sub.task2;

import android.content.Context;

import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.sub.task2.vo.Task2Vo;
import com.zentazo.lib_base.eventBus.EventCenter;

import org.greenrobot.eventbus.EventBus;

public class Task2Helper {

    private static Task2Helper taskHelper;
    private Task2Vo mTaskVo;
    public static boolean isShowTask;
    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static Task2Helper getInstance(){
        if(taskHelper == null){
            taskHelper = new Task2Helper();
        }
        return taskHelper;
    }

    public void loadTaskList(final Context context){
        loadTaskList(context,null);
    }

    public void loadTaskList(final Context context, final LoadCallback loadCallback){
        RetrofitRequest.sendGetRequest("/activity/first/charge", null, new Subscriber<Task2Vo>() {
            @Override
            public void onResult(Task2Vo task2Vo) {
                mTaskVo = task2Vo;
                // An isShow of -1 clears the flag, and any other value, including 0, sets it.
                isShowTask =  task2Vo.getIsShow() != -1;
                //加载到数据后发送通知
                EventBus.getDefault().post(new EventCenter(16));
                // With a callback, the caller handles the result, and neither a dialog nor a
                // next-dialog event comes from here.
                if(loadCallback != null){
                    loadCallback.onLoaded();
                }else{
                    // For example, isShow 1 with status 1 shows the new-user dialog, and status 2
                    // shows the VIP dialog. Any other non-zero status, such as 3, shows the agent
                    // dialog. An isShow other than 1, or a status of 0, skips the dialogs.
                    if(task2Vo.getIsShow() == 1 && task2Vo.getStatus() != 0 ){
                        if(task2Vo.getStatus() == 1){
                            new Task2NewUserInviteDialog(context).show();
                        }else if(task2Vo.getStatus() == 2){
                            new Task2VipInviteDialog(context).show();
                        }else{
                            new Task2AgentInviteDialog(context).show();
                        }
                    }else{
                        EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG3));
                    }
                }
            }

            @Override
            public void onAfterFailure(int resultCode, String info) {
                super.onAfterFailure(resultCode, info);
                // On failure with a callback, onLoaded is not called, so the caller gets no
                // signal.
                if(loadCallback == null){
                    EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG3));
                }
            }
        });
    }

    interface LoadCallback{
        void onLoaded();
    }

}
