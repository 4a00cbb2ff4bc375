/*
 * Declares Retrofit POST endpoints under one affiliate path, each sending a prebuilt RequestBody
 * and returning the raw ResponseBody unparsed, so callers build the JSON and read the reply
 * themselves; the relative paths resolve against ServiceFactory's base URL.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ServiceVodacom {
    @POST("amis/v2/bg/affiliate/vodacom/ChangeUsername")
    Call<ResponseBody> changeUserName(@Body RequestBody requestBody);

    @POST("amis/v2/bg/affiliate/vodacom/InvalidateSubscription")
    Call<ResponseBody> changeDeviceForCurrentLicense(@Body RequestBody requestBody);

    @POST("amis/v2/bg/affiliate/vodacom/CheckLicense")
    Call<ResponseBody> checkLicense(@Body RequestBody requestBody);

    @POST("amis/v2/bg/affiliate/vodacom/PurchasePackage")
    Call<ResponseBody> purchasePackage(@Body RequestBody requestBody);

    @POST("amis/v2/bg/affiliate/vodacom/SendConfirmation")
    Call<ResponseBody> sendConfirmationCode(@Body RequestBody requestBody);
}
