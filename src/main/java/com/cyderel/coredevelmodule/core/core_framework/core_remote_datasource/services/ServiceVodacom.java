package com.cyderel.coredevelmodule.core.core_framework.core_remote_datasource.services;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Each call POSTs a body built by the caller to a path relative to the Retrofit base URL. The
 * response comes back as a raw ResponseBody, so callers parse it and check the status themselves.
 */
public interface ServiceVodacom {

    /**
     * Activate License step
     *
     * @return Call<Response ResponseBody>
     */
    @POST("amis/v2/bg/affiliate/vodacom/CheckLicense")
    Call<ResponseBody> checkLicense(@Body RequestBody requestBody);


    /**
     * Activate License
     *
     * @return Call<Response ResponseBody>
     */
    @POST("amis/v2/bg/affiliate/vodacom/SendConfirmation")
    Call<ResponseBody> sendConfirmationCode(@Body RequestBody requestBody);


    /**
     * Activate License Change Device
     *
     * @return Call<Response ResponseBody>
     */

    @POST("amis/v2/bg/affiliate/vodacom/InvalidateSubscription")
    Call<ResponseBody> changeDeviceForCurrentLicense(@Body RequestBody requestBody);

    /**
     * Activate License Change Username
     *
     * @return Call<Response ResponseBody>
     */

    @POST("amis/v2/bg/affiliate/vodacom/ChangeUsername")
    Call<ResponseBody> changeUserName(@Body RequestBody requestBody);


    /**
     * Purchase Package
     *
     * @return Call<Response ResponseBody>
     */

    @POST("amis/v2/bg/affiliate/vodacom/PurchasePackage")
    Call<ResponseBody> purchasePackage(@Body RequestBody requestBody);


}
