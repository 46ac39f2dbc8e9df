/*
 * Turns a raw Retrofit ResponseBody into a typed callback. setData reads the body with
 * getResponseBody and parses it as an HttpResult wrapping the subclass's type argument. It then
 * calls onResult with the payload on code 200, or onAfterFailure otherwise. Transport errors go
 * through onFailure, which picks a toast by exception type and network state. Code 1004 also
 * clears the stored user and opens the login screen.
 */
package com.dranero.yyjj.net.config;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.alibaba.fastjson2.JSONException;
import com.alibaba.fastjson2.JSONObject;
import com.dranero.yyjj.MyApplication;
import com.dranero.yyjj.R;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.result.FailResult;
import com.dranero.yyjj.net.result.HttpResult;
import com.dranero.yyjj.ui.login.LoginActivity;
import com.veltatix.base.utils.LogUtils;
import com.dranero.yyjj.utils.ToastUtils;
import com.veltatix.base.utils.YOneLogger;
import com.zentazo.edit_platform.net.NetworkUtil;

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

import retrofit2.Call;

import okio.Buffer;
import okio.BufferedSource;

public abstract class Subscriber<T> {
    Context context;

    public Subscriber() {
        context = MyApplication.application;
    }

    public boolean isNetDisconnected() {
        return NetworkUtil.isNetDisconnected(context);
    }

    public void setData(String tag, ResponseBody responseBody) {
        String temp = getResponseBody(responseBody);
        LogUtils.d("okhttp--" + tag + "---" + temp);
        // Only a null ResponseBody gives null here, so this fails with code -1 before any parsing.
        if (temp == null) {
            onAfterFailure(-1, "请求异常");
            return;
        }
        // The element type comes from the subclass's declared superclass. For new
        // Subscriber<TokenVo>() {...} this is Subscriber<TokenVo>, so the body is parsed as
        // HttpResult<TokenVo>. A raw subclass yields no ParameterizedType, and no callback runs.
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof ParameterizedType) {

            ParameterizedTypeImpl type = new ParameterizedTypeImpl(HttpResult.class, new Type[]{((ParameterizedType) superclass).getActualTypeArguments()[0]});
            HttpResult<T> result = null;
            try {
                result = JSONObject.parseObject(temp, type);
            } catch (JSONException e) {
                // When obj does not fit T, the body is parsed again keeping only msg and
                // resultCode; a success code, or a body that is no JSON, then counts as a failure.
                FailResult res = null;
                try {
                    res = JSONObject.parseObject(temp, FailResult.class);
                } catch (JSONException ex) {
                    YOneLogger.e(ex);
                }
                if (res != null && res.resultCode != 200) {
                    result = new HttpResult<>();
                    result.setMsg(res.msg);
                    result.setResultCode(res.resultCode);
                }
            }
            if (result == null) {
                onAfterFailure(-1, "");
                return;
            }
            // Only 200 counts as success. The failure callback runs before the 1004 handling, so
            // its toast appears before the login screen opens.
            if (result.getResultCode() != 200) {
                onAfterFailure(result.getResultCode(), result.msg);
                if (result.getResultCode() == 1004) {//token失效，重新登录
                    UserConfig.getInstance().clear();
                    MyApplication application = MyApplication.application;
                    Intent intent = new Intent(application, LoginActivity.class);
                    // NEW_TASK is required because the activity is started from the application
                    // context, not from an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MyApplication.application.startActivity(intent);
                }
                return;
            }
            onResult(result.getObj());
        }
    }

    /**
     * 读取响应体内容，按响应声明的字符集解码，默认UTF-8
     *
     * @param responseBody
     * @return 响应内容，responseBody为空时返回null
     */
    public static String getResponseBody(ResponseBody responseBody) {
        Charset UTF8 = StandardCharsets.UTF_8;
        if (responseBody == null) {
            return null;
        }

        BufferedSource source = responseBody.source();
        // An IOException while filling the buffer is printed, and decoding goes on with whatever
        // was buffered so far.
        try {
            // Buffer the entire body.
            source.request(Long.MAX_VALUE);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Buffer buffer = source.buffer();

        // The charset parameter of Content-Type wins; a missing type or an unsupported charset
        // name leaves UTF-8.
        Charset charset = UTF8;
        MediaType contentType = responseBody.contentType();
        if (contentType != null) {
            try {
                charset = contentType.charset(UTF8);
            } catch (UnsupportedCharsetException e) {
                e.printStackTrace();
            }
        }

        // Reading a clone leaves the source's buffer full, so the same body can still be read
        // afterwards.
        return buffer.clone().readString(charset);
    }


    /**
     * The default only toasts msg; the overrides in WeChatHelper call super and then hide the
     * loading indicator.
     */
    public void onAfterFailure(int code, String msg) {
        ToastUtils.show(msg);
    }

    public abstract void onResult(T o);

    /**
     * Timeouts and refused connections are split by connectivity into a server-error or a
     * no-network toast. Any other Exception gets a generic toast, and a Throwable that is not an
     * Exception gets none. Every case is logged.
     */
    public void onFailure(Throwable e) {
        if (e instanceof SocketTimeoutException || e instanceof ConnectException) {
            //有网络时为服务器连接失败，否则为网络未连接
            if (NetworkUtil.isNetworkConnected(MyApplication.application)) {
                Toast.makeText(MyApplication.application, R.string.net_server_connected_error, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(MyApplication.application, R.string.net_not_connected, Toast.LENGTH_SHORT).show();
            }
        } else if (e instanceof Exception) {
            // 其他异常
            Toast.makeText(MyApplication.application, R.string.net_unknown_error, Toast.LENGTH_SHORT).show();
        }
        YOneLogger.e("NetWork --> ", e);
    }

    /** Failure of the given call; by default the same as onFailure(Throwable). */
    public void onFailure(Call<ResponseBody> call, Throwable e) {
        onFailure(e);
    }

    public void onLoading(long total, long progress) {
    }


    public void onComplete() {
    }

}
