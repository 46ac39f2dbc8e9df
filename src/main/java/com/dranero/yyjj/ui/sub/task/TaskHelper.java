/*
 * Process-wide holder of the latest invite-task data, fetched from /activity/invite and cached for
 * later reads. With a callback the load only caches and notifies; without one it shows
 * TaskGuideDialog when the show flag is 1 and otherwise posts TYPE_NEXT_DIALOG3 so the caller's
 * dialog chain continues. Both readers see false or null until a load has succeeded.
 */
package com.dranero.yyjj.ui.sub.task;

import android.content.Context;

import com.dranero.yyjj.net.RetrofitRequest;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.ui.sub.task.vo.TaskVo;
import com.zentazo.lib_base.eventBus.EventCenter;

import org.greenrobot.eventbus.EventBus;

/**
 *     任务管理类
 */

public class TaskHelper {

    private static TaskHelper taskHelper;
    /**
     * Only ever replaced by a newer successful response and never cleared.
     */
    private TaskVo mTaskVo;

    interface LoadCallback {
        void onLoaded();
    }

    public static TaskHelper getInstance() {
        // Created lazily; every caller shares this one instance and its cache.
        if (taskHelper == null) {
            taskHelper = new TaskHelper();
        }
        return taskHelper;
    }

    /** 加载任务，无回调时按接口配置决定是否弹窗 */
    public void loadTaskList(Context context) {
        loadTaskList(context, null);
    }

    public void loadTaskList(final Context context, final LoadCallback loadCallback) {
        RetrofitRequest.sendGetRequest("/activity/invite", null, new Subscriber<TaskVo>() {

            @Override
            public void onResult(TaskVo taskVo) {
                mTaskVo = taskVo;
                if (loadCallback != null) {
                    loadCallback.onLoaded();
                } else if (taskVo.getIsShow() == 1) {
                    /** 弹出任务入口框 */
                    TaskGuideDialog taskGuideDialog = new TaskGuideDialog(context);
                    taskGuideDialog.show();
                } else {
                    EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG3));
                }
            }

            @Override
            public void onAfterFailure(int resultCode, String resultMessage) {
                super.onAfterFailure(resultCode, resultMessage);
                // Without a callback the dialog chain still advances on failure; with one the
                // caller gets no notice and keeps what it shows.
                if (loadCallback == null) {
                    EventBus.getDefault().post(new EventCenter(EventCenter.TYPE_NEXT_DIALOG3));
                }
            }
        });
    }

    /** 是否显示任务入口图标 */
    public boolean isShowTaskIcon() {
        if (mTaskVo != null) {
            return mTaskVo.getIsOpen() == 1;
        } else {
            return false;
        }
    }

    public TaskVo getTaskData() {
        return mTaskVo;
    }
}
