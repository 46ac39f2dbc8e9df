/*
 * A base callback for typed API responses. setData reads the raw body as text and takes T from the
 * subclass's generic superclass. It then parses the body into HttpEditResult<T> and sends the
 * result either to onResult or to onAfterFailure. onFailure turns transport exceptions into
 * toasts, and onComplete and onLoading are empty hooks that subclasses may override.
 */
package com.zentazo.edit_platform.net;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.alibaba.fastjson2.util.ParameterizedTypeImpl;
import com.veltatix.base.utils.ToastUtils;
import com.veltatix.base.utils.Utils;
import com.zentazo.edit_platform.R;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.charset.UnsupportedCharsetException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

public abstract class EditSubscriber<T> {

    /**
     * The application context is captured when the object is created and is used by
     * isNetDisconnected.
     */
    Context context = Utils.getApp();

    public abstract void onResult(T bean);

    public boolean isNetDisconnected() {
        return NetworkUtil.isNetDisconnected(context);
    }

    public void setData(String apiName, ResponseBody result) {
        // A null body is reported with code -1 and a fixed message before any parsing.
        String resultBody = getResponseBody(result);
        if (resultBody == null) {
            onAfterFailure(-1, "请求异常");
            return;
        }
        // This only works when the runtime class directly extends EditSubscriber with a concrete
        // type argument. If it does not, no callback runs at all.
        Type superClass = getClass().getGenericSuperclass();
        if (superClass instanceof ParameterizedType) {
            Type[] types = ((ParameterizedType) superClass).getActualTypeArguments();
            // Wrapping types[0] inside HttpEditResult lets fastjson build obj as T rather than as
            // a generic map.
            ParameterizedType parameterizedType = new ParameterizedTypeImpl(HttpEditResult.class, new Type[]{types[0]});
            HttpEditResult<T> responseResult = null;
            try {
                responseResult = (HttpEditResult<T>) JSONObject.parseObject(resultBody, parameterizedType);
            } catch (JSONException e) {
                // If the body does not fit the typed shape, it is parsed a second time as a
                // failure result. This keeps its code and message; a success code counts as a
                // failure.
                try {
                    FailEditResult failEditResult = JSONObject.parseObject(resultBody, FailEditResult.class);
                    if (failEditResult != null && failEditResult.resultCode != 200) {
                        responseResult = new HttpEditResult<T>();
                        responseResult.setMsg(failEditResult.msg);
                        responseResult.setResultCode(failEditResult.resultCode);
                    }
                } catch (JSONException ex) {
                    responseResult = null;
                }
            }

            // This is reached when both parses fail, or when the fallback shape carries code 200.
            // It reports -1 with an empty message.
            if (responseResult == null) {
                onAfterFailure(-1, "");
                return;
            }
            // Any code other than 200 is a failure. onAfterFailure runs first, and only code 1004
            // also opens the login route.
            if (responseResult.getResultCode() != 200) {
                onAfterFailure(responseResult.getResultCode(), responseResult.msg);
                if (responseResult.getResultCode() == 1004) {
                    Uri uri = Uri.parse("com.dranero.yyjj://login");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // The activity is started from the application context, not from an activity,
                    // and that requires FLAG_ACTIVITY_NEW_TASK.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Utils.getApp().startActivity(intent);
                }
                return;
            }
            // With code 200, obj is passed on even when it is null.
            onResult(responseResult.getObj());
        }
    }

    public static String getResponseBody(ResponseBody responseBody) {
        //获取内容
        if (responseBody == null) {
            return null;
        }
        Charset UTF8 = StandardCharsets.UTF_8;
        BufferedSource  source = responseBody.source();
        try {
            // An IOException here is only printed, and whatever was already buffered is still
            // read.
            source.request(Long.MAX_VALUE); // Buffer the entire body.
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                // charset returns the default UTF-8 when the content type names no charset. An
                // unsupported charset throws, and UTF-8 is kept.
                UTF8 = contentType.charset( StandardCharsets.UTF_8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }
        // Reading from a clone leaves the body's buffered bytes in place, so the source can still
        // be read afterwards.
        return buffer.clone().readString(UTF8);
    }

    /**
     * The default only shows errMsg as a toast, and errCode is ignored here.
     */
    public void onAfterFailure(int errCode, String errMsg) {
        ToastUtils.showShort(errMsg);
    }

    public void onFailure(Throwable e) {
        // Timeouts and refused connections are split by whether any network is up: a server error
        // in one case, no network in the other. A Throwable that is not an Exception shows
        // nothing.
        if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
            if (NetworkUtil.isNetworkConnected(Utils.getApp())) {
                ToastUtils.showShort(R.string.net_server_connected_error);
            } else {
                ToastUtils.showShort(R.string.net_not_connected);
            }
        } else if (e instanceof Exception) {
            ToastUtils.showShort(R.string.net_unknown_error);
        }
    }

    public void onComplete() {
    }

    public void onLoading(long total, long progress) {

    }
}
