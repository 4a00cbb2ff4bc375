/*
 * Declares Retrofit endpoints for parental-control settings and commands, generic data and file
 * uploads, and bulk scan logs. Every method returns a nullable Call<ResponseBody>, so the caller
 * has to execute or enqueue it and parse the raw body. Most methods take the whole target address
 * through @Url, so the caller chooses the endpoint on each request. Only getSettings and
 * postScanLogsBulk build their paths from the base URL of the Retrofit instance and the ids they
 * are given. uploadFile sends one multipart part and adds a keep-alive header.
 */
package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.services

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Url

/**
 * Retrofit generates the implementation at runtime. The fixed paths start with "/", so Retrofit
 * resolves them against the host of the base URL and drops any path the base URL carries.
 * getSettings always sends expand=true in its query.
 */
interface ApiService {

    // ********************************************************************************************//
    //  ******************* Parental Control Feature services - routes **********************//
    // ********************************************************************************************//

    @POST
    fun postLocations(@Url url: String?, @Body body: RequestBody?): Call<ResponseBody>?

    @GET("/amis/v1/bg/users/{userid}/devices/{deviceid}/settings/{type}?expand=true")
    fun getSettings(
        @Path("userid") userId: String?,
        @Path("deviceid") deviceId: String?,
        @Path("type") type: String?
    ): Call<ResponseBody>?

    @PUT
    fun uploadParentalControlSettings(
        @Url url: String?,
        @Body body: RequestBody?
    ): Call<ResponseBody>?

    @POST
    fun uploadCommandsPost(@Url url: String?, @Body body: RequestBody?): Call<ResponseBody>?

    @PUT
    fun uploadCommandsPut(@Url url: String?, @Body body: RequestBody?): Call<ResponseBody>?

    // ********************************************************************************************//
    //  ******************* API services - routes **********************//
    // ********************************************************************************************//

    @POST
    fun uploadData(@Url url: String?, @Body body: RequestBody?): Call<ResponseBody>?

    @Multipart
    @Headers("Connection: keep-alive")
    @POST
    fun uploadFile(@Url url: String?, @Part file: MultipartBody.Part?): Call<ResponseBody>?

    // ********************************************************************************************//
    //  ******************* LOGS services - routes **********************//
    // ********************************************************************************************//

    @POST("/amis/v1/bg/users/{userid}/devices/{deviceid}/logs/scans/bulk")
    fun postScanLogsBulk(
        @Path("userid") userId: String?,
        @Path("deviceid") deviceId: String?,
        @Body body: RequestBody?
    ): Call<ResponseBody>?
}
