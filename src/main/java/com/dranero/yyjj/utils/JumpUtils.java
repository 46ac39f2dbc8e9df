/*
 * jump(Context, String) sends http and https addresses to the in-app web view and maps a fixed set
 * of page codes to activities; unknown codes are logged and dropped. jump(Context, int) hands a
 * function type to the editor screen. A null context, or an empty target, does nothing.
 */
package com.dranero.yyjj.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dranero.yyjj.base.WebViewActivity;
import com.dranero.yyjj.ui.college.CollegeActivity;
import com.dranero.yyjj.ui.sub.aicheck.DouYinAiCheckActivity;
import com.dranero.yyjj.ui.sub.charge.ChargeActivity;
import com.dranero.yyjj.ui.sub.study.StudyActivity;
import com.dranero.yyjj.ui.yone.home.HomeTabMoreActivity;
import com.dranero.yyjj.ui.yone.home.drawer.CreateActivity;
import com.veltatix.base.utils.LogUtils;

/**
 * Opens what a server-given target names: a web address, or a page code of the app.
 */
public class JumpUtils {

    public static void jump(Context context, String target) {
        if (context == null || TextUtils.isEmpty(target)) {
            return;
        }
        if (target.startsWith("http://") || target.startsWith("https://")) {
            WebViewActivity.open(context, target, "");
            return;
        }
        Class<?> page;
        switch (target) {
            case "PAGE_CHARGE":
                page = ChargeActivity.class;
                break;
            case "PAGE_COLLEGE":
                page = CollegeActivity.class;
                break;
            case "PAGE_STUDY":
                page = StudyActivity.class;
                break;
            case "PAGE_AI_CHECK":
                page = DouYinAiCheckActivity.class;
                break;
            case "PAGE_HOME_TAB_MORE":
                page = HomeTabMoreActivity.class;
                break;
            default:
                // No screen of this app for the code.
                LogUtils.e("JumpUtils: " + "unknown page " + target);
                return;
        }
        Intent intent = new Intent(context, page);
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, because there is no task to join.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Opens the editor for a home function type. */
    public static void jump(Context context, int funType) {
        // funType is passed on as is; -1 is not filtered here.
        if (context == null) {
            return;
        }
        CreateActivity.open(context, funType);
    }
}
