/*
 * Retrofit multipart POST to a caller-given URL, with one file part plus named parts from the map;
 * returns the raw body.
 */
package com.dranero.yyjj.net.req;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Url;

public interface FileRequest {
    @POST
    @Multipart
    Call<ResponseBody> uploadImage(@Url String url, @Part MultipartBody.Part file, @PartMap Map<String, RequestBody> params);
}
