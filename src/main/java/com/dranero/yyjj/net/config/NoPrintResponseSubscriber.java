/*
 * Turns a raw response body into a typed result and sends it to a success or failure callback.
 * setData reads the body, and in debug builds appends the body of one endpoint to a cache log
 * file. It then builds the type HttpResult<T> from the generic superclass of the runtime class and
 * parses it with the shared Gson. parseResponse falls back to FailResult when the typed parse
 * fails. handleResponse passes code 200 to onResult and any other code to onAfterFailure; code
 * 1004 also clears the stored user and opens the login screen.
 */
package com.dranero.yyjj.net.config;

import android.content.Intent;

import com.dranero.yyjj.MyApplication;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.result.FailResult;
import com.dranero.yyjj.net.result.HttpResult;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.veltatix.base.utils.Utils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.env.BaseConstants;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

/**
 * @describe：日志隐藏版本，添加资源地址请求结果日志，接口请求不带日志
 * 该类需要处理一下网络框架回调的基础处理
 */

public class NoPrintResponseSubscriber<T> extends Subscriber<T> {

    /**
     * One Gson instance is reused for every parse this subscriber makes.
     */
    private final Gson gson = new Gson();

    @Override
    public void setData(String url, ResponseBody body) {
        // A null string from getResponseBody is reported as a failure below, after the debug
        // logging step has run.
        String bodyStr = getResponseBody(body);

        if (BaseConstants.isDebug) {
            //把日志保存到本地
            if (url.equals("scenedetect/upgrade/intelligence/narrate")) {
                // Each call appends to the same file, so the log grows across requests until the
                // cache is cleared.
                writeLog(bodyStr);
                YOneLogger.e("okhttp--", url + "---" + bodyStr);
            }
        }

        if (bodyStr == null) {
            onAfterFailure(-1, "请求异常");
            return;
        }
        //自动把返回结果解析成对象
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {
            // The element type comes from the first type argument of the runtime class's generic
            // superclass, so a subclass of NoPrintResponseSubscriber<UserInfo> parses into
            // HttpResult<UserInfo>. If the superclass is not parameterized, neither callback runs.
            HttpResult<T> result = parseResponse(bodyStr, new ParameterizedTypeImpl(HttpResult.class, new Type[]{((ParameterizedType) superclass).getActualTypeArguments()[0]}));
            // Null means neither the typed parse nor the fallback gave a usable failure, so it is
            // reported with code -1.
            if (result == null) {
                onAfterFailure(-1, "解析失败");
                return;
            }
            handleResponse(result);
        }
    }

    /**
     * Returns a typed result on success, a result holding only code and message for a non-200
     * failure body, or null.
     */
    private HttpResult<T> parseResponse(String bodyStr, Type type) {
        try {
            return gson.fromJson(bodyStr, type);
        } catch (JsonSyntaxException e) {
            FailResult result;
            try {
                // Reads the body as FailResult, so a failure response whose payload does not match
                // T still gives its code and message.
                result = gson.fromJson(bodyStr, FailResult.class);
            } catch (JsonSyntaxException ex) {
                YOneLogger.e(ex);
                return null;
            }
            // A success code whose obj does not fit counts as a failure.
            if (result == null || result.resultCode == 200) {
                return null;
            }
            // This result never holds a payload; only msg and resultCode are filled in.
            HttpResult<T> httpResult = new HttpResult<>();
            httpResult.setMsg(result.msg);

            httpResult.setResultCode(result.resultCode);
            YOneLogger.e(e);
            return httpResult;
        }
    }


    private void handleResponse(HttpResult<T> data) {
        // Only 200 counts as success; any other code, including 0 from a missing field, goes to
        // the failure path.
        if (data.getResultCode() == 200) {
            //请求数据成功
            onResult(data.getObj());
        } else {
            // The failure callback runs before the re-login steps, so callers still see code 1004.
            onAfterFailure(data.getResultCode(), data.msg);
            if (data.getResultCode() == 1004) {
                //重新登录
                UserConfig.getInstance().clear();
                Intent intent = new Intent(MyApplication.application, LoginActivity.class);
                // NEW_TASK is required because the activity is started from the application
                // context rather than from an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MyApplication.application.startActivity(intent);
            }
        }
    }

    /**
     * Appends one line to cacheDir/log/app_log.txt. An IOException is printed and not thrown, so a
     * failed write does not affect the request.
     */
    public static void writeLog(String logMessage) {
        // 创建一个文件对象
        File logFile = new File(Utils.getApp().getApplicationContext().getCacheDir(), "log/app_log.txt");
        // 确保日志目录存在
        try {
            File parentDir = logFile.getParentFile();
            // mkdirs returns false when the directory already exists; the result is ignored and
            // the write goes ahead.
            parentDir.mkdirs();
            // 打开文件，准备写入
            try (FileWriter fw = new FileWriter(logFile, true)) { // true表示追加内容
                // 写入日志信息
                fw.append(logMessage).append("\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //请求成功的回调
    @Override
    public void onResult(T t) {

    }
}
