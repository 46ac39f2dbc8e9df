package com.dranero.yyjj.net;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson2.JSON;
import com.dranero.yyjj.config.UserConfig;
import com.dranero.yyjj.net.config.Subscriber;
import com.dranero.yyjj.net.req.FileRequest;
import com.dranero.yyjj.net.req.GetRequest;
import com.dranero.yyjj.net.req.JsonRequest;
import com.dranero.yyjj.net.req.SingleFileRequest;
import com.zentazo.edit_platform.env.BaseConstants;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * All calls to the app's server. The base URL is BaseConstants.BaseUrl, read at each call; paths
 * are resolved below it. The login token goes in the "token" header. Results reach the
 * Subscriber on the main thread: setData(path, body) or onFailure, then onComplete.
 */
public class RetrofitRequest {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");
    private static final MediaType TEXT_TYPE = MediaType.parse("text/plain; charset=utf-8");
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private static Retrofit retrofit;
    private static Retrofit longRetrofit;
    private static String retrofitBaseUrl;

    private static OkHttpClient buildClient(long readSeconds) {
        return new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(readSeconds, TimeUnit.SECONDS)
                .writeTimeout(readSeconds, TimeUnit.SECONDS)
                .addInterceptor(chain -> {
                    Request.Builder builder = chain.request().newBuilder();
                    String token = UserConfig.getInstance().getToken();
                    if (!TextUtils.isEmpty(token)) {
                        builder.header("token", token);
                    }
                    return chain.proceed(builder.build());
                })
                .build();
    }

    private static synchronized Retrofit getRetrofit(boolean longCall) {
        String baseUrl = BaseConstants.BaseUrl;
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        if (retrofit == null || !baseUrl.equals(retrofitBaseUrl)) {
            retrofitBaseUrl = baseUrl;
            retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(buildClient(60)).build();
            longRetrofit = new Retrofit.Builder().baseUrl(baseUrl).client(buildClient(180)).build();
        }
        return longCall ? longRetrofit : retrofit;
    }

    private static <S> S service(Class<S> type) {
        return getRetrofit(false).create(type);
    }

    /** Paths are relative to the base URL, with or without a leading slash. */
    private static String relative(String path) {
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    public static <T> void sendGetRequest(String path, Map<String, Object> params, Subscriber<T> subscriber) {
        Map<String, Object> query = params != null ? params : new HashMap<>();
        enqueue(path, service(GetRequest.class).getUrl(relative(path), query), subscriber);
    }

    /** JSON POST; a null body sends an empty body (the values are then in the path's query). */
    public static <T> void sendPostRequest(String path, Map<String, Object> body, Subscriber<T> subscriber) {
        enqueue(path, service(JsonRequest.class).postBody(relative(path), jsonBody(body)), subscriber);
    }

    /** The same JSON POST with longer timeouts, for calls that the server answers slowly. */
    public static <T> void sendPostRequestOther(String path, Map<String, Object> body, Subscriber<T> subscriber) {
        enqueue(path, getRetrofit(true).create(JsonRequest.class).postBody(relative(path), jsonBody(body)), subscriber);
    }

    /** Multipart upload of one file in the part "file". */
    public static <T> void sendFileRequest(String path, File file, Subscriber<T> subscriber) {
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(),
                RequestBody.create(file, fileType(file)));
        enqueue(path, getRetrofit(true).create(SingleFileRequest.class).uploadImage(relative(path), part), subscriber);
    }

    /** Multipart upload of one file with progress. */
    public static <T> void sendFileRequestWithProgress(String path, File file,
                                                       ProgressMultipartBody.UploadProgressListener listener,
                                                       Subscriber<T> subscriber) {
        sendFileRequest(path, file, null, listener, subscriber);
    }

    /**
     * Multipart upload of one file ("file") plus text parts from params, reporting progress to the
     * listener and to Subscriber.onLoading on the main thread. The map is raw so that callers
     * may pass any value type, and Kotlin callers an untyped HashMap().
     */
    @SuppressWarnings("rawtypes")
    public static <T> void sendFileRequest(String path, File file, Map params,
                                           ProgressMultipartBody.UploadProgressListener listener,
                                           Subscriber<T> subscriber) {
        RequestBody fileBody = new ProgressMultipartBody(RequestBody.create(file, fileType(file)),
                (current, total) -> MAIN.post(() -> {
                    if (listener != null) {
                        listener.onProgress(current, total);
                    }
                    subscriber.onLoading(total, current);
                }));
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), fileBody);
        Map<String, RequestBody> parts = new HashMap<>();
        if (params != null) {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (entry.getKey() != null && entry.getValue() != null) {
                    parts.put(String.valueOf(entry.getKey()), RequestBody.create(String.valueOf(entry.getValue()), TEXT_TYPE));
                }
            }
        }
        enqueue(path, getRetrofit(true).create(FileRequest.class).uploadImage(relative(path), part, parts), subscriber);
    }

    private static RequestBody jsonBody(Map<String, Object> body) {
        if (body == null) {
            return RequestBody.create(new byte[0], null);
        }
        return RequestBody.create(JSON.toJSONString(body), JSON_TYPE);
    }

    private static MediaType fileType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return MediaType.parse(type != null ? type : "application/octet-stream");
    }

    /**
     * Reads the whole body off the main thread, then hands a copy to the subscriber on the main
     * thread. A non-2xx answer passes its error body, so the server's envelope is still parsed.
     */
    private static <T> void enqueue(String path, Call<ResponseBody> call, Subscriber<T> subscriber) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                ResponseBody raw = response.isSuccessful() ? response.body() : response.errorBody();
                ResponseBody copy = null;
                if (raw != null) {
                    try {
                        copy = ResponseBody.create(raw.bytes(), raw.contentType());
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    } finally {
                        raw.close();
                    }
                }
                final ResponseBody body = copy;
                MAIN.post(() -> {
                    try {
                        subscriber.setData(path, body);
                    } finally {
                        subscriber.onComplete();
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // An unknown host while the device has no network is told as "not connected".
                Throwable cause = t;
                if (t instanceof UnknownHostException && subscriber.isNetDisconnected()) {
                    cause = new ConnectException("network disconnected");
                    cause.initCause(t);
                }
                final Throwable reported = cause;
                MAIN.post(() -> {
                    try {
                        subscriber.onFailure(call, reported);
                    } finally {
                        subscriber.onComplete();
                    }
                });
            }
        });
    }
}
