/*
 * Retrofit multipart POST to a caller-given URL carrying only one file part; returns the raw body.
 */
package com.dranero.yyjj.net.req;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;

public interface SingleFileRequest {
    @POST
    @Multipart
    Call<ResponseBody> uploadImage(@Url String url, @Part MultipartBody.Part file);
}
