/*
 * Retrofit POST to a caller-given URL with the map form-URL-encoded as fields; returns the raw
 * body.
 */
package com.dranero.yyjj.net.req;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface MapRequest {
    @POST
    @FormUrlEncoded
    Call<ResponseBody> postMap(@Url String url, @FieldMap Map<String, Object> params);
}
