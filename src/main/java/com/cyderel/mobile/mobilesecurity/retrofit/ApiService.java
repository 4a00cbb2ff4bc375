/*
 * Declares the Retrofit endpoints for uploads and for per-user, per-device settings, scan logs and
 * blacklist entries. Methods that take @Url send to whatever address the caller passes. The others
 * build their path by putting the user, device and item ids into fixed templates. Every call
 * returns the raw ResponseBody, so callers parse the result themselves.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import com.cyderel.mobile.mobilesecurity.spamfilter.SFEntityBlacklist;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Url;

public interface ApiService {

    @POST
    Call<ResponseBody> uploadData(@Url String url, @Body RequestBody routes);


    /**
     * Sent as a multipart request with a single part and an explicit keep-alive header.
     */
    @Multipart
    @Headers("Connection: keep-alive")
    @POST
    Call<ResponseBody> uploadFile(@Url String url, @Part MultipartBody.Part multipartBody);


    @POST
    Call<ResponseBody> postLocations(@Url String url, @Body RequestBody routes);

    @POST
    Call<ResponseBody> uploadCommandsPost(@Url String url, @Body RequestBody routes);

    @PUT
    Call<ResponseBody> uploadCommandsPut(@Url String url, @Body RequestBody routes);


    @PUT
    Call<ResponseBody> uploadParentalControlSettings(@Url String url, @Body RequestBody routes);




    /**
     * The query string is part of the template, so expand=true is always sent.
     */
    @GET("/amis/v1/bg/users/{userid}/devices/{deviceid}/settings/{type}?expand=true")
    Call<ResponseBody> getSettings(@Path("userid") String userId, @Path("deviceid") String deviceId, @Path("type") String type);
    @POST("/amis/v1/bg/users/{userid}/devices/{deviceid}/logs/scans/bulk")
    Call<ResponseBody> postScanLogsBulk(@Path("userid") String userId, @Path("deviceid") String deviceId, @Body RequestBody blacklist);

    @GET("/amis/v1/bg/users/{userid}/devices/{deviceid}/blacklist/?expand=true")
    Call<ResponseBody> getBlacklist(@Path("userid") String userId, @Path("deviceid") String deviceId);

    @PUT("/amis/v1/bg/users/{userid}/devices/{deviceid}/blacklist/bulk")
    Call<ResponseBody> putBlacklistBulk(@Path("userid") String userId, @Path("deviceid") String deviceId, @Body RequestBody blacklist);

    /**
     * Unlike putBlacklistBulk this takes a typed list, which the converter set on the Retrofit
     * instance turns into the request body.
     */
    @POST("/amis/v1/bg/users/{userid}/devices/{deviceid}/blacklist/bulk")
    Call<ResponseBody> postBlacklistBulk(@Path("userid") String userId, @Path("deviceid") String deviceId, @Body List<SFEntityBlacklist> blacklist);

    @DELETE("/amis/v1/bg/users/{userid}/devices/{deviceid}/blacklist/{id}")
    Call<ResponseBody> deleteBlacklist(@Path("userid") String userId, @Path("deviceid") String deviceId, @Path("id") String id);

}
