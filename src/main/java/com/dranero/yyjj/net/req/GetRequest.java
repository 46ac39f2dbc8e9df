/*
 * Retrofit GET to a caller-given URL with the map sent as query parameters; returns the raw body.
 */
package com.dranero.yyjj.net.req;

import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

public interface GetRequest {
    @GET()
    Call<ResponseBody> getUrl(@Url String url, @QueryMap Map<String, Object> params);
}
