/*
 * Tracks activities through their lifecycle callbacks. Created activities are kept in creation
 * order until destroyed, so getTopActivity returns the newest live one and finishActivity can
 * close all but one. A started-minus-stopped counter is pushed to AppManager and drives foreground
 * and background events. On the return to foreground, a FlowLineActivity still showing a loading
 * dialog in default editor mode is closed.
 */
package com.dranero.yyjj.state;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.dranero.yyjj.ui.yone.kit.FlowLineActivity;
import com.zentazo.edit_business.base.YoneFlowLineGroup;
import com.zentazo.lib_base.view.DialogPoolHelper;
import com.veltatix.base.manager.AppManager;
import com.veltatix.base.observer.BackgroundObservable;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.YoneEditorContext;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class LifeCycle implements Application.ActivityLifecycleCallbacks {
    /**
     * Live activities in creation order; entries leave in onActivityDestroyed or in
     * finishActivity.
     */
    private List<Activity> activityList = new LinkedList<>();
    /**
     * Activities that have saved instance state and are not yet destroyed.
     */
    private List<Activity> restoreActivityList = new LinkedList<>();
    /**
     * Count of started minus stopped activities; 0 means the app is in the background.
     */
    private int activityState;

    private BackgroundObservable mBackgroundObservable;

    private LifeCycle() {
        if (mBackgroundObservable == null) {
            mBackgroundObservable = new BackgroundObservable();
        }
    }

    private static LifeCycle lifeCycle;

    public static LifeCycle getInstance() {
        if (lifeCycle == null) {
            lifeCycle = new LifeCycle();
        }
        return lifeCycle;
    }

    //Finish all activities except the one specified
    public void finishActivity(String activityName) {

        // The iterator's remove keeps the loop valid while entries are dropped. Names are compared
        // against getLocalClassName, the class name relative to the app package.
        Iterator<Activity> iterator = activityList.iterator();
        while (iterator.hasNext()) {
            Activity activity = iterator.next();
            if (!activity.getLocalClassName().equals(activityName)) {
                activity.finish();
                iterator.remove();
            }
        }
    }

    /**
     * Asks each tracked activity to finish; entries leave the list in onActivityDestroyed.
     */
    public void clearActivitys() {
        for (Activity next : activityList) {
            next.finish();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // A recreated activity is a new instance; the old one left the list at destroy.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // When A opens B, B starts before A stops, so the count goes 1, 2, 1 and never reaches 0
        // in between.
        activityState++;
        AppManager.getInstance().setActivityState(activityState);
        // Going from 0 to 1 marks the return to the foreground, and that is the only time the
        // restart check runs.
        if (activityState == 1) {
            mBackgroundObservable.turnToForeground();
            checkCurrentReStartedStatus(activity);
        }
    }

    private void checkCurrentReStartedStatus(Activity activity) {
        if (activity instanceof FlowLineActivity && DialogPoolHelper.dialogIsShow()) {
            YoneEditorContext editorContext = YoneFlowLineGroup.getInstance().getEditorContext();
            if (editorContext != null && editorContext.checkCurrentEditor(YoneEditorContext.EditorMode.type_default)) {
                //回到前台时仍处于加载中且编辑器为默认模式，关闭加载框并结束当前页面
                DialogPoolHelper.dismissLoadingDialog();
                YoneFlowLineGroup.getInstance().clear();
                activity.finish();
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activityState -= 1;
        AppManager.getInstance().setActivityState(activityState);
        if (activityState == 0) {
            mBackgroundObservable.turnToBackground();
        }
        YOneLogger.endFlush();
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        YOneLogger.e("------------tt:" + activity.getLocalClassName());
        if (!restoreActivityList.contains(activity)) {
            restoreActivityList.add(activity);
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (restoreActivityList.contains(activity)) {
            restoreActivityList.remove(activity);
        }
        activityList.remove(activity);
    }

    public Context getTopActivity() {
        // Null when no activity is alive; otherwise the most recently created one still tracked.
        if (activityList.size() == 0) {
            return null;
        }
        return activityList.get(activityList.size() - 1);
    }


}
