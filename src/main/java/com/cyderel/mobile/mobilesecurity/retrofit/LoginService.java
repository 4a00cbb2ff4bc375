/*
 * Declares the Retrofit endpoints for logging in, registering a device or account, activating a
 * license key, and listing or removing devices. The login calls return the response as a String,
 * either as a Call or as an RxJava Observable, which needs a String-capable converter on the
 * Retrofit instance. The other calls take a prebuilt RequestBody and return the raw ResponseBody.
 */
package com.cyderel.mobile.mobilesecurity.retrofit;

import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.CreateAccountData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.LoginData;
import com.cyderel.mobile.mobilesecurity.retrofit.model.cyderel.RegisterData;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginService {
    public static final String TAG_BG = "DEBUG_BG";

    @POST("/amis/v2/bg/admin/login")
    Call<String> login(@Body LoginData loginData);

    /**
     * Same endpoint as login, returned as an Observable for use with CallbackWrapper.
     */
    @POST("/amis/v2/bg/admin/login")
    Observable<String> loginRx(@Body LoginData loginData);

    @POST("/amis/v2/bg/admin/registerDeviceAndLogin")
    Observable<String> registerDeviceAndLogin(@Body RegisterData loginData);

    @POST("/amis/v2/bg/admin/createAccountAndRegisterDeviceAndLogin")
    Observable<String> createAccountAndRegisterDeviceAndLogin(@Body CreateAccountData loginData);

    @POST("/amis/v1/bg/admin/activateLicenseKey")
    Call<ResponseBody> activateLicenseKey(@Body RequestBody body);

    @POST("/amis/v1/bg/admin/removeDevice")
    Call<ResponseBody> removeDevice(@Body RequestBody removeDeviceBody);

    @POST("/amis/v2/bg/admin/listDevices")
    Call<ResponseBody> listDevices(@Body RequestBody body);

    @POST("/amis/v1/bg/admin/activateLicenseKey")
    Observable<String> activateLicenseKeyRx(@Body RequestBody body);

}
