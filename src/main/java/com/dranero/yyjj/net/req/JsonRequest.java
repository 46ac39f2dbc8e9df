package com.dranero.yyjj.net.req;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * POST to a per-call URL with a ready-made body (JSON, or empty for calls that carry only a
 * query string).
 */
public interface JsonRequest {
    @POST
    Call<ResponseBody> postBody(@Url String url, @Body RequestBody body);
}
